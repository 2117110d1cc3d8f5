/*
 * Parses a JPQL string and records the nodes of its select, from, where and order by clauses for
 * later lookup. compile() must run before any getter; until then, and for any clause the query
 * lacks, the getters return null. The tree walk stops descending at each recognised clause node,
 * so clauses nested inside those nodes are never visited.
 */
package fiber.gen.as.offline.jpql;

import java.io.StringReader;

/**
 * Compiles a fragment of JPQL and extracts the <code>where</code> and <code>order by</code> clauses.
 *
 */
public class JPQLExtractor
{
	private String jpql;
	private JPQLNode root;
	private JPQLNode selectClause;
	private JPQLNode fromClause;
	private JPQLNode[] fromExpressions;
	private JPQLNode whereClause;
	private JPQLNode whereExpression;
	private JPQLNode orderByClause;
	private JPQLNode[] orderByExpressions;
	
	public JPQLExtractor( String jpql )
	{
		this.jpql = jpql;
	}
	
	public JPQLNode getWhereClause()
	{
		return whereClause;
	}
	
	public JPQLNode getWhereExpression()
	{
		return whereExpression;
	}
	
	public JPQLNode getOrderByClause()
	{
		return orderByClause;
	}

	public JPQLNode[] getOrderByExpressions()
	{
		// An empty child array is reported as null, so callers need only a null check.
		return orderByExpressions == null || orderByExpressions.length == 0 ? null : orderByExpressions;
	}
	
	public JPQLNode[] getFromExpressions()
	{
		return fromExpressions;
	}
	
	public void compile()
		throws ParseException
	{
		JPQL parser = new JPQL( new StringReader( jpql ) );
		// If parsing fails, the exception propagates before any clause field is set.
		root = parser.parseQuery();
		
		evaluateSelect( root );
	}
	
	/**
	 * Depth-first walk from the root. A recognised clause node is stored and its children are
	 * taken as its expressions, with the where clause keeping only its first child. Any other node
	 * recurses into each child. If the same clause kind is reached more than once, the last one
	 * visited overwrites the earlier one.
	 */
	private void evaluateSelect( JPQLNode node )
	{
		if ( node.getId() == JPQLNode.SELECT_CLAUSE )
		{
			selectClause = node;
		}
		else if ( node.getId() == JPQLNode.FROM )
		{
			fromClause = node;
			if ( node.getChildCount() > 0 )
			{
				fromExpressions = node.getChildren();
			}
		}
		else if ( node.getId() == JPQLNode.WHERE )
		{
			whereClause = node;
			if ( node.getChildCount() > 0 )
			{
				whereExpression = node.getChild( 0 );
			}
		}
		else if ( node.getId() == JPQLNode.ORDER_BY )
		{
			orderByClause = node;
			if ( node.getChildCount() > 0 )
			{
				orderByExpressions = node.getChildren();
			}
		}
		else if ( node.getChildCount() > 0 )
		{
			for ( JPQLNode child : node.getChildren() )
			{
				evaluateSelect( child );
			}
		}
	}
}
