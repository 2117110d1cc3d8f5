package fiber.gen.as.offline;

import fiber.core.api.Declaration;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.Property;
import fiber.core.api.type.Type;
import fiber.core.util.StringUtils;
import fiber.gen.as.offline.jpql.JPQLExtractor;
import fiber.gen.as.offline.jpql.JPQLNode;
import fiber.gen.as.offline.jpql.ParseException;
import fiber.gen.filter.FilterService;
import fiber.gen.freemarker.RuntimeTemplateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generates SQL query criteria and ORDER BY fragments based on a JPQL filter using the
 * subselect method.
 */
public class SQLiteQueryGenerator {
	
	/**
	 * Returns a list of segment names for a given list of property names.
	 * 
	 * @param path 
	 * 		a property path
	 * @param result
	 * 		the {@link List} to add the property names to
	 */
	private void getPathNames(List<? extends Declaration> path, List<String> result) {
		for(Declaration pathSegment : path) {
			String name = getDeclarationName(pathSegment);
			if(name != null) {
				result.add(name);
			}
		}
	}
	
	private String getDeclarationName(Declaration declaration) {
		String name = null;
		if(declaration instanceof Entity) {
			Entity entity = (Entity)declaration;
			name = entity.getName();
		}
		else if(declaration instanceof Property) {
			Property property = (Property)declaration;
			name = property.getName();
		}
		return name;
	}
	
	private String jpql;
	private Filter filter;
	private Entity entity;
	private Model model;
	private JPQLExtractor extractor;
	private String[] namedInputParameterNames;
	private String queryCriteria;
	private Map<SQLiteQueryToken,String> criteriaTokenByItem;
	private String queryOrder;
	private Map<SQLiteQueryToken,String> orderTokenByItem;

	/**
	 * Keeps track of the relation between JPQL aliases and the declaration paths which they
	 * point to. This has to be filled before WHERE and ORDER expressions can be translated.
	 * This is filled in extractAliases.
	 */
	private Map<String,List<Declaration>> declarationPathByJPQLAlias =
			new HashMap<String,List<Declaration>>();
	
	/**
	 * Stores the index from above in reverse. Filled in extractAliases.
	 */
	private Map<List<Declaration>,String> jpqlAliasByDeclarationPath =
			new HashMap<List<Declaration>,String>();

	/**
	 * Stores the table aliases assigned to declaration paths inside the subselect of the
	 * WHERE clause.
	 */
	private Map<List<Declaration>,String> subselectTableAliasByDeclarationPath =
			new HashMap<List<Declaration>,String>();

	/** 
	 * The token map currently being filled; it is either the criteria or the order token map. 
	 */
	private Map<SQLiteQueryToken,String> tokenByItem = new LinkedHashMap<SQLiteQueryToken,String>();
	
	/**
	 * Creates a new generator instance.
	 * 
	 * @param filterName
	 * 		the name of the filter whose query shall be converted to SQL
	 * @param filterService
	 * 		the {@link FilterService} to be used to load query information related to the specified 
	 * 		filter
	 * @param entity
	 * 		the entity whose filter is to be converted into SQL; it should be the context entity for 
	 * 		the filter (which is sometimes ignored in JPQL queries)
	 * @param model
	 * 		the model in which to seek referenced entities
	 * @throws RuntimeTemplateException
	 * 		in case there are errors during the compilation of the JPQL code
	 */
	public SQLiteQueryGenerator(
			String filterName, 
			FilterService filterService, 
			Entity entity, 
			Model model) throws RuntimeTemplateException {
		
		this.jpql = filterService.getQueryString(filterName);
		this.filter = entity.getFilter(filterName);
		this.entity = entity;
		this.model = model;
		
		/*
		 	The positional input parameters are mapped to the parameter names listed in the
		 	filter's signature:
		 */
		int i = 0;
		Collection<String> inputArgumentNames = filter.getSignature().getParameterNames();
		namedInputParameterNames = new String[inputArgumentNames.size()];
		for(String inputArgumentName : inputArgumentNames) {
			// Names are ":"-prefixed in signature order, so positional index 0 maps to the first
			// signature parameter.
			namedInputParameterNames[i] = ":" + inputArgumentName;
			i++;
		}
		
		extractor = new JPQLExtractor(jpql);
		try {
			extractor.compile();
		} 
		catch(ParseException parseException) {
			// Parse errors surface as template errors with the parser's message.
			throw new RuntimeTemplateException(parseException.getMessage());
		}
		
		// must occur before criteria and order generation:
		extractAliases();
		
		if(extractor.getWhereExpression() != null) {
			
			/*
			 	All declaration paths referenced inside the WHERE clause: 
			 */
			Set<List<Declaration>> subselectDeclarationPaths = 
					new LinkedHashSet<List<Declaration>>();
			
			// the context entity's path comes first:
			subselectDeclarationPaths.add(Collections.<Declaration>singletonList(entity));
			
			scanForReferencedEntities(extractor.getWhereExpression(), subselectDeclarationPaths);
			
			// Aliases are only assigned while the subselect is written. While this map stays
			// empty, writeAlias writes nothing and every field token stays unqualified, which is
			// what the form without a subselect needs.
			subselectTableAliasByDeclarationPath.clear();

			// getToken writes into tokenByItem, so it has to point at the criteria map before any
			// WHERE text is written.
			criteriaTokenByItem = tokenByItem = new LinkedHashMap<SQLiteQueryToken,String>();
			StringBuilder buffer = new StringBuilder();
			writeWhereNode(subselectDeclarationPaths, buffer);
			queryCriteria = buffer.toString();
		}
		
		if(extractor.getOrderByExpressions() != null) {
			
			// This switches getToken to a fresh map, so ORDER BY tokens start again at {0}.
			orderTokenByItem = tokenByItem = new LinkedHashMap<SQLiteQueryToken,String>();
			
			/*
			 	Write each ORDER BY search term:
			 */
			boolean needSeparator = false;
			StringBuilder buffer = new StringBuilder();
			for(JPQLNode node : extractor.getOrderByExpressions()) {
				if(needSeparator) {
					// ORDER BY terms are joined with ", ", with no separator before the first
					// term.
					buffer.append(", ");
				}
				writeOrderByNode(node, buffer);
				needSeparator = true;
			}
			queryOrder = buffer.toString();
		}
	}
	
	public String getJPQL() {
		return jpql;
	}
	
	public Collection<String> getNamedInputParameterNames() {
		return Arrays.asList(namedInputParameterNames);
	}

	private int getStartIndex(JPQLNode[] nodes) {
		// The array must not be empty. Callers only pass children after checking getChildCount() >
		// 0.
		return getStartIndex(nodes[0]);
	}
	
	private int getEndIndex(JPQLNode[] nodes) {
		return getEndIndex(nodes[nodes.length - 1]);
	}
	
	/**
	 * Returns the start index of a JPQL node in the original query string, against
	 * which the node was parsed.
	 * 
	 * @param node
	 * 		the JPQL node to return the start index for
	 * @return
	 * 		the start index of the node
	 */
	private int getStartIndex(JPQLNode node) {
		// The begin column is treated as one-based, so subtracting one gives a zero-based
		// substring start. The end column is used as the exclusive end. A token in columns 5 to 8
		// gives substring(4, 8).
		int result = node.getFirstToken().beginColumn - 1;
		if(node.getChildCount() > 0) {
			// A child's tokens may start before the node's own first token, so the node's span is
			// widened to cover all of its children.
			result = Math.min(result, getStartIndex(node.getChildren()));
		}
		return result;
	}
	
	/**
	 * Returns the end index of a JPQL node in the original query string, against
	 * which the node was parsed.
	 * 
	 * @param node
	 * 		the JPQL node to return the end index for
	 * @return
	 * 		the end index of the node
	 */
	private int getEndIndex(JPQLNode node) {
		int result = node.getLastToken().endColumn; 
		if(node.getChildCount() > 0) {
			result = Math.max(result, getEndIndex(node.getChildren()));
		}
		return result;
	}
	
	private String extractNodeImage(JPQLNode node) {
		int startIndex = getStartIndex(node);
		int endIndex = getEndIndex(node);
		return jpql.substring(startIndex, endIndex);
	}

	/**
	 * Deletes any path elements from the given path if they do not require a table
	 * reference for a given path. The path elements must be deleted, if they point
	 * to primitive properties, because they are fields inside the same table.
	 *  
	 * @param path
	 * 		the path to check
	 * @return
	 * 		a path which has no trailing primitive properties
	 */
	private List<Declaration> adjustPathForSubselectTableAlias(List<Declaration> path) {
		// Only one trailing primitive property is dropped, and a single-element path is never
		// shortened. [Order, total] shares the alias of [Order], while [Order, items] keeps its
		// own alias when items needs a property table.
		if(path.size() > 1) {
			Declaration lastSegment = path.get(path.size() - 1);
			if(lastSegment instanceof Property && !requiresPropertyTable((Property)lastSegment)) {
				path = path.subList(0, path.size() - 1);
			}
		}
		return path;
	}
	
	/**
	 * Returns the subselect table alias already assigned to the table which holds the
	 * given path.
	 * 
	 * @param path
	 * 		the path to check
	 * @return
	 * 		a possible subselect table alias, or null
	 */
	private String getPossibleSubselectTableAlias(List<Declaration> path) {
		path = adjustPathForSubselectTableAlias(path);
		return subselectTableAliasByDeclarationPath.get(path);
	}
	
	/**
	 * Searches for the most-recently used (closest to the end of the path) entity.
	 * 
	 * @param path
	 * 		a declaration path to search for a reference
	 * @param index
	 * 		the index of the most-recently path element to be included
	 * @return
	 * 		the ordinal of the entity reference, or -1
	 */
	private int findLastEntity(List<Declaration> path, int index) {
		int result = -1;
		for(int i = Math.min(index, path.size() - 1); i >= 0; i--) {
			if(path.get(i) instanceof Entity) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Searches for the most-recently used (closest to the end of the path) property.
	 * 
	 * @param path
	 * 		a declaration path to search for a reference
	 * @param index
	 * 		the index of the most-recently path element to be included
	 * @return
	 * 		the ordinal of the property reference, or -1
	 */
	private int findLastProperty(List<Declaration> path, int index) {
		int result = -1;
		for(int i = Math.min(index, path.size() - 1); i >= 0; i--) {
			if(path.get(i) instanceof Property) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Generates a subselect table name for a given path.
	 * 
	 * @param path
	 * 		the path to provide a table name for
	 * @return
	 * 		a name for the table referenced by the path
	 */
	private String getSubselectTableAlias(List<Declaration> path) {
		
		/*
		 	Once assigned, the same alias is returned for the same path:
		 */
		String alias = getPossibleSubselectTableAlias(path);
		if(alias == null) {
			
			/*
			 	If the path references a previously-declared entity, use the declared alias
			 	name instead:
			 */
			alias = jpqlAliasByDeclarationPath.get(path);
			if(alias == null) {
				
				/*
				 	The alias is built from the alias of the enclosing entity's path, followed by
				 	the name of the referencing property; an entity which is not referenced by a
				 	property contributes an empty part and its own name. A property requiring a
				 	property table contributes its name and "refs". All parts are joined by '_'.
				 */
				List<String> parts = new ArrayList<String>();
				// The path must not be empty. Aliases are built recursively from the enclosing
				// entity's alias. With no JPQL alias, [Order] gives "_Order", [Order, items] gives
				// "_Order_items_refs", and [Order, items, Item] gives "_Order_items".
				Declaration lastSegment = path.get(path.size() - 1);
				if(path.size() > 1) {
					int lastEntityIndex = findLastEntity(path, path.size() - 2);
					if(lastEntityIndex >= 0) {
						String scopeAlias =
								getSubselectTableAlias(path.subList(0, lastEntityIndex + 1));
						if(scopeAlias != null) {
							parts.add(scopeAlias);
						}
					}
				}
				if(lastSegment instanceof Entity) {
					Entity entity = (Entity)lastSegment;
					int lastPropertyIndex = findLastProperty(path, path.size() - 1);
					if(lastPropertyIndex >= 0) {
						Property lastProperty = (Property)path.get(lastPropertyIndex);
						parts.add(lastProperty.getName());
					}
					else {
						parts.add("");
						parts.add(entity.getName());
					}
				}
				else if(lastSegment instanceof Property) {
					if(requiresPropertyTable((Property)lastSegment)) {
						Property lastProperty =	(Property)lastSegment;
						parts.add(lastProperty.getName());
						parts.add("refs");
					}
				}
				alias = StringUtils.join(parts, '_');
			}
			
			// The alias is cached, so later calls and writeNecessaryLeftJoins reuse it instead of
			// building it again.
			subselectTableAliasByDeclarationPath.put(path, alias);
		}
		
		return alias;
	}
	
	/**
	 * Writes all necessary alias tables for a given path segment. Required to
	 * test the left ends of paths with null values.
	 * 
	 * @param path
	 * 		the path to write LEFT JOINs for
	 * @param buffer
	 * 		the buffer to append the fragment to
	 */
	private void writeNecessaryLeftJoins(List<Declaration> path, StringBuilder buffer) {
		/*
		 	Write all LEFT JOINs for the scope path expression first:
		 */
		if(path.size() > 1 && getPossibleSubselectTableAlias(path) == null) {
			
			List<Declaration> scopePath = path.subList(0, path.size() - 1);
			// The scope path is joined first because the ON clause below refers to the scope's
			// alias.
			writeNecessaryLeftJoins(scopePath, buffer);
			String leftFieldName = null;
			
			Declaration lastSegment = path.get(path.size() - 1);
			if(lastSegment instanceof Property) {
				
				if(requiresPropertyTable((Property)lastSegment)) {
					/*
					 	Property tables are joined via the UID of their context entity entries:
					 */
					leftFieldName = getUIDToken();
				}
			}
			else if(lastSegment instanceof Entity) {
				/*
				 	If the entity is directly preceded by a property, that property's field
				 	references the entity:
				 */
				if(path.size() > 1) {
					Declaration secondLastSegment = path.get(path.size() - 2);
					if(secondLastSegment instanceof Property) {
						Property lastProperty = (Property)secondLastSegment;
						leftFieldName = lastProperty.getName();
					}
				}
			}
			
			// A trailing primitive property needs no join, since its field lies in the scope's
			// table. Example output: " left join {1} _Order_customer on _Order.customer =
			// _Order_customer.{0}".
			if(leftFieldName != null) {
				buffer.append(" left join ");
				buffer.append(getTableToken(path));
				buffer.append(' ');
				buffer.append(getSubselectTableAlias(path));
				buffer.append(" on ");
				buffer.append(getSubselectTableAlias(scopePath));
				buffer.append('.');
				buffer.append(leftFieldName);
				buffer.append(" = ");
				buffer.append(getSubselectTableAlias(path));
				buffer.append('.');
				buffer.append(getUIDToken());
			}
		}		
	}
	
	/**
	 * Writes the WHERE clause, wrapped in a subselect statement if any of the given
	 * declaration paths requires LEFT JOINs. 
	 * 
	 * @param subselectDeclarationPaths
	 * 		the declaration paths referenced in the WHERE clause
	 * @param buffer
	 * 		the buffer to write the data to
	 */
	private void writeWhereNode(Set<List<Declaration>> subselectDeclarationPaths, StringBuilder buffer) {
		
		boolean requiresSubselect = false;
		for(List<Declaration> path : subselectDeclarationPaths) {
			
			/*
			 	If there is a path which contains more than one related entity, a subselect
			 	statement is always required:
			 */
			if(path.size() > 2) {
				requiresSubselect = true;
				break;
			}
			else if(path.size() == 2) {
				// A two-element path is taken to be an entity followed by a property, which is
				// what resolvePath produces for "alias.property".
				Property property = (Property)path.get(path.size() - 1);
				if(requiresPropertyTable(property)) {
					requiresSubselect = true;
					break;
				}
			}
		}
		
		if(!requiresSubselect) {
			writeWhereExpressionNode(extractor.getWhereExpression(), buffer);
		}
		else
		{
			List<Declaration> defaultContext = Collections.<Declaration>singletonList(entity);
			String uidToken = getUIDToken();
			buffer.append(uidToken);
			buffer.append(" in ");
			buffer.append('(');
			
			// The LEFT JOINs can repeat a context row once per matching collection row, so
			// "distinct" collapses them to one uid each. The outer query only tests whether its
			// uid is in that list.
			buffer.append("select distinct ");
			buffer.append(getSubselectTableAlias(defaultContext));
			buffer.append('.');
			buffer.append(uidToken);
			buffer.append(" from ");
			buffer.append(getTableToken(defaultContext));
			buffer.append(' ');
			buffer.append(getSubselectTableAlias(defaultContext));
			
			// Joins for every referenced path must be written before the WHERE text, which uses
			// their aliases.
			for(List<Declaration> path : subselectDeclarationPaths) {
				writeNecessaryLeftJoins(path, buffer);
			}
			
			buffer.append(" where ");
			buffer.append('(');
			writeWhereExpressionNode(extractor.getWhereExpression(), buffer);
			buffer.append(')');
			
			buffer.append(')');
		}
	}
	
	/**
	 * Writes a WHERE clause expression node.
	 * 
	 * @param node
	 * 		the WHERE clause expression node to write
	 * @param buffer
	 * 		the buffer to append the node to
	 */
	private void writeWhereExpressionNode(JPQLNode node, StringBuilder buffer) {
		
		boolean isTranslated = translateWhereExpressionNode(node, buffer);
		if(!isTranslated) {

			// Untranslated nodes are copied from the query text, with translated children spliced
			// in. For "o.a = ?0", the " = " between the two children is copied unchanged.
			int index = getStartIndex(node);
			
			for(JPQLNode child : node.getChildren()) {
				
				// retrieve the child's start index:
				int childStartIndex = getStartIndex(child);
				
				// fill in un-transformed text between two child nodes:
				if(index < childStartIndex) {
					buffer.append(jpql, index, childStartIndex);
				}
				
				// write the internal node:
				writeWhereExpressionNode(child, buffer);
				
				// further write un-transformed text:
				index = getEndIndex(child);
			}
			
			int endIndex = getEndIndex(node);
			if(index < endIndex) {
				buffer.append(jpql, index, endIndex);
			}
		}
	}
	
	/**
	 * Translates path expressions, positional input parameters, IN conditions and
	 * IS NULL / IS EMPTY checks of a WHERE clause into SQL. Nodes which are not
	 * translated here are copied from the JPQL text.
	 * 
	 * @param node
	 * 		a WHERE clause expression node
	 * @param buffer
	 * 		the buffer to append the node to
	 * @return
	 * 		true, if the node was translated
	 */
	private boolean translateWhereExpressionNode(JPQLNode node, StringBuilder buffer) {
		
		boolean isTranslated = false;
		
		/*
		 	Translates paths into a table alias followed by a field token; the field
		 	token depends on the type of the path's last element.
		 */
		if(node.getId() == JPQLNode.PATH) {
			
			/*
			 	Store the resolved declarations in order of appearance so that the database
			 	field to be referenced can be looked up:
			 */
			List<Declaration> resolvedDeclarations = new ArrayList<Declaration>();
			Declaration declaration = resolvePath(node, resolvedDeclarations);

			// procure the table reference for the JPQL stack:
			writeAlias(resolvedDeclarations, buffer);
			
			// a property references a field, anything else the UID field:
			String token = null;
			if(declaration instanceof Property) {
				// This writes an unqualified field token when no subselect alias exists.
				token = getFieldToken(resolvedDeclarations);
			}
			else {
				// A path that ends in an entity or alias is compared by the entity row's uid.
				token = getUIDToken();
			}
			
			// write the field name:
			if(token != null) {
				buffer.append(token);
			}
			
			isTranslated = true;
		}
		/*
		 	Translates input parameters such as ?0 into named input parameters (e.g. :name).
		 */
		else if(node.getId() == JPQLNode.POSITIONAL_PARAMETER) {
			
			/*
			 	If the node is a positional input parameter, replace it with the
			 	named query parameter; the first signature parameter belongs to index 0:
			 */
			String indexAsImage = jpql.substring(getStartIndex(node), getEndIndex(node));
			String prefix = "?";
			if(indexAsImage.startsWith(prefix)) {
				indexAsImage = indexAsImage.substring(prefix.length());
			}
			try {
				int index = Integer.parseInt(indexAsImage);
				if(index >= 0 && index < namedInputParameterNames.length) {
					buffer.append(namedInputParameterNames[index]);
					isTranslated = true;
				}
			}
			catch(NumberFormatException numberFormatException) {
				// not a positional parameter; the node is copied unchanged
			}
		}
		/*
		 	IN conditions are written as "<second child> [not] in (<first child>)".
		 */
		else if(node.getId() == JPQLNode.MEMBER_OF) {
			
			// The first child holds the value list and the second holds the tested expression,
			// which is why the SQL writes them in reverse order.
			if(node.getChildCount() > 1) {
				
				JPQLNode left = node.getChild(0);
				JPQLNode right = node.getChild(1);

				// The added "or" below is kept together in parentheses.
				if(node.isInvertedCondition() && right.getId() == JPQLNode.PATH) {
					buffer.append('(');
				}
				writeWhereExpressionNode(right, buffer);
				if(node.isInvertedCondition()) {
					buffer.append(" not");
				}
				buffer.append(" in (");
				writeWhereExpressionNode(left, buffer);
				buffer.append(')');
				
				/*
				 	An inverted condition on a path also matches when the referenced
				 	row exists but its field is null:
				 */
				if(node.isInvertedCondition() && right.getId() == JPQLNode.PATH) {
					
					List<Declaration> resolvedDeclarations = new ArrayList<Declaration>();
					resolvePath(right, resolvedDeclarations);
					buffer.append(" or ");
					writeIsEmpty(resolvedDeclarations, false, buffer);
					buffer.append(')');
				}
				
				isTranslated = true;
			}
		}
		/*
		 	A non-inverted IS NULL check on a path is prefixed with a check that the
		 	referenced row exists; the check itself is then written unchanged.
		 */
		else if(node.getId() == JPQLNode.IS_NULL) {
			
			// Only the non-inverted IS NULL gets the prefix. An inverted check is copied and
			// translated like any other node.
			if(!node.isInvertedCondition()) {
			
				JPQLNode path = node.getChild(0);
				if(path.getId() == JPQLNode.PATH) {
					
					List<Declaration> resolvedDeclarations = new ArrayList<Declaration>();
					resolvePath(path, resolvedDeclarations);
					
					buffer.append('(');
					writeAlias(resolvedDeclarations, buffer);
					buffer.append(getUIDToken());
					buffer.append(" is not null");
					buffer.append(')');

					buffer.append(" and ");
				}
			}
		}
		/*
		 	An IS EMPTY check on a path with more than one element is translated into
		 	null checks of the referencing row and the field, taking the node's
		 	inversion into account:
		 */
		else if(node.getId() == JPQLNode.IS_EMPTY) {
			
			JPQLNode path = node.getChild(0);
			if(path.getId() == JPQLNode.PATH) {
				
				List<Declaration> resolvedDeclarations = new ArrayList<Declaration>();
				resolvePath(path, resolvedDeclarations);
				
				// A single-element path has no scope table to test, so the IS EMPTY check is left
				// to the plain copy.
				if(resolvedDeclarations.size() > 1) {

					writeIsEmpty(resolvedDeclarations, node.isInvertedCondition(), buffer);
					isTranslated = true;
				}
			}
		}
		
		return isTranslated;
	}
	
	/**
	 * The path needs at least two elements, because its scope prefix must exist. The first test
	 * tells a missing joined row apart from a present row whose field is null.
	 */
	private void writeIsEmpty(List<Declaration> resolvedDeclarations, boolean inversion, StringBuilder buffer) {
		
		// test whether the table is null:
		writeAlias(resolvedDeclarations.subList(0, resolvedDeclarations.size() - 1), buffer);
		buffer.append(getUIDToken());
		buffer.append(" is not null");
		buffer.append(" and ");
		
		// test whether the field is null:
		writeAlias(resolvedDeclarations, buffer);
		String token = getFieldToken(resolvedDeclarations);
		buffer.append(token);
		buffer.append(" is ");
		if(inversion) {
			buffer.append("not ");
		}
		buffer.append("null");
	}
	
	private void writeAlias(List<Declaration> path, StringBuilder buffer) {
		
		String alias = getPossibleSubselectTableAlias(path);
		if(alias != null) {
			
			buffer.append(alias);
			buffer.append('.');
		}
	}
	
	private void writeOrderByNode(JPQLNode node, StringBuilder buffer) {
		
		boolean isTranslated = translateOrderByNode(node, buffer);
		if(!isTranslated) {

			int index = getStartIndex(node);
			
			for(JPQLNode child : node.getChildren()) {
				
				// retrieve the child's start index:
				int childStartIndex = getStartIndex(child);
				
				// fill in un-transformed text between two child nodes:
				if(index < childStartIndex) {
					buffer.append(jpql, index, childStartIndex);
				}
				
				// write the internal node:
				writeOrderByNode(child, buffer);
				
				// further write un-transformed text:
				index = getEndIndex(child);
			}
			
			int endIndex = getEndIndex(node);
			if(index < endIndex) {
				buffer.append(jpql, index, endIndex);
			}
		}
	}
	
	/**
	 * Translates path expressions ending in a property into field tokens.
	 * 
	 * @param node
	 * 		an ORDER BY expression node
	 * @param buffer
	 * 		the buffer to append the node to
	 * @return
	 * 		true, if the node was translated
	 */
	private boolean translateOrderByNode(JPQLNode node, StringBuilder buffer) {
		
		boolean isTranslated = false;
		
		if(node.getId() == JPQLNode.PATH) {
			
			// store the resolved declarations in order of appearance:
			List<Declaration> resolvedDeclarations = new ArrayList<Declaration>();
			Declaration declaration = resolvePath(node, resolvedDeclarations);
			if(declaration instanceof Property) {
				
				String token = getFieldToken(resolvedDeclarations);
				buffer.append(token);
				
				isTranslated = true;
			}
		}
		
		return isTranslated;
	}

	public String getQueryCriteria() {
		return queryCriteria;
	}
	
	public String getQueryOrder() {
		return queryOrder;
	}
	
	private void extractAliases() {
		
		JPQLNode[] nodes = extractor.getFromExpressions();
		for(JPQLNode node : nodes) {
			
			List<Declaration> resolvedDeclarations = null;
			String alias = null;
			
			/*
			 	Check for aliases of entity types and of joined paths:
			 */
			if(node.getId() == JPQLNode.FROM_ITEM) {
				String typeName = null;
				for(JPQLNode child : node.getChildren()) {
					if(child.getId() == JPQLNode.ENTITY_NAME) {
						typeName = extractNodeImage(child);
					}
					else if(child.getId() == JPQLNode.IDENTIFIER) {
						alias = extractNodeImage(child);
					}
				}
				if(typeName != null) {
					Entity type = model.getEntity(typeName);
					if(type != null) {
						resolvedDeclarations = Arrays.<Declaration>asList(type);
					}
				}
			}
			else if(node.getId() == JPQLNode.INNER_JOIN) {
				for(JPQLNode child : node.getChildren()) {
					if(child.getId() == JPQLNode.PATH) {
						resolvedDeclarations = new ArrayList<Declaration>();
						resolvePath(child, resolvedDeclarations);
					}
					else if(child.getId() == JPQLNode.IDENTIFIER) {
						alias = extractNodeImage(child);
					}
				}
			}
			
			if(resolvedDeclarations != null && alias != null) {
				// A later alias for the same path replaces the earlier entry in the reverse map.
				declarationPathByJPQLAlias.put(alias, resolvedDeclarations);
				jpqlAliasByDeclarationPath.put(resolvedDeclarations, alias);
			}
		}		
	}
	
	/**
	 * An alias contributes its whole registered path. A property contributes itself alone when the
	 * current element is its scope entity, and otherwise contributes the entity reached through
	 * the previous property followed by itself. With o bound to [Order], "o.customer.name" gives
	 * [Order, customer, Customer, name].
	 */
	private Declaration resolvePath(
			JPQLNode node, 
			List<Declaration> resolvedDeclarations) {

		Declaration currentDeclaration = null;
		
		for(JPQLNode child : node.getChildren()) {
		
			/*
			 	Fill this list and add it to the result declaration path list:
			 */
			List<Declaration> newDeclarations = null;
			
			/*
			 	A child is either an alias reference or a property reference:
			 */
			if(child.getId() == JPQLNode.IDENTIFIER) {
				String name = extractNodeImage(child);
				newDeclarations = declarationPathByJPQLAlias.get(name);
			}
			else if(child.getId() == JPQLNode.PATH_COMPONENT) {
				String name = extractNodeImage(child);
				// A leading property without an alias has no scope, so it adds nothing. Any
				// unresolved segment is skipped, and later segments resolve against the last
				// element that did resolve.
				Entity entity = resolveScope(currentDeclaration);
				if(entity != null) {
					Declaration newDeclaration = getProperty(name, entity);
					if(newDeclaration != null) {
						/*
						 	If the current path element is the scope entity itself,
						 	only the property has to be added to the path list:
						 */
						if(currentDeclaration == entity) {
							newDeclarations = Arrays.<Declaration>asList(newDeclaration);
						}
						/*
						 	Otherwise, the scope entity resolved from the current property
						 	and the property have to be added:
						 */
						else {
							newDeclarations = Arrays.<Declaration>asList(entity, newDeclaration);
						}
					}
				}
			}
			
			if(newDeclarations != null) {
				if(resolvedDeclarations != null) {
					// Alias paths are copied into the caller's list and never changed here,
					// because they are also map keys.
					resolvedDeclarations.addAll(newDeclarations);
				}
				currentDeclaration = newDeclarations.get(newDeclarations.size() - 1);
			}
		}
		
		// Null is returned when no segment could be resolved.
		return currentDeclaration;
	}
	
	/**
	 * Resolves a state field scope entity. This returns the declaration itself, if the
	 * declaration is an entity; or its (leaf) type, if that is an entity.
	 * 
	 * @param declaration
	 * 		a declaration to resolve
	 */
	private Entity resolveScope(Declaration declaration) {
		Entity entity = null;
		if(declaration instanceof Entity) {
			entity = (Entity)declaration;
		}
		else if(declaration instanceof Property) {
			Property property = (Property)declaration;
			Type propertyType = property.getType();
			// A collection property is scoped by its element type, so paths can continue through
			// collections of entities.
			if(propertyType.isCollectionType()) {
				propertyType = propertyType.getLeafType();
			}
			if(propertyType instanceof Entity) {
				entity = (Entity)propertyType;
			}
		}
		return entity;
	}
	
	private void scanForReferencedEntities(
			JPQLNode node,
			Set<List<Declaration>> result) {
		
		JPQLNode[] paths = node.findChildrenByID(JPQLNode.PATH, true);
		for(JPQLNode path : paths) {
		
			List<Declaration> resolvedDeclarations = new ArrayList<Declaration>();
			resolvePath(path, resolvedDeclarations);
			result.add(resolvedDeclarations);
		}
	}
	
	/**
	 * Returns a placeholder token for the field referenced by a path. Equal paths share
	 * the same token.
	 * 
	 * @param path
	 * 		the state path into a table field
	 * @return
	 * 		a placeholder token to be replaced by the field name later-on
	 */
	private String getFieldToken(List<Declaration> path) {
		return getToken(path, SQLiteQueryToken.Purpose.FIELD_NAME);
	}
	
	/**
	 * Returns a placeholder token for the table referenced by a path. Equal paths share
	 * the same token.
	 * 
	 * @param path
	 * 		the path referencing the table
	 * @return
	 * 		a placeholder token to be replaced by the table name later-on
	 */
	private String getTableToken(List<Declaration> path) {
		return getToken(path, SQLiteQueryToken.Purpose.TABLE_NAME);
	}
	
	/**
	 * Returns the placeholder token for the UID field's name.
	 * 
	 * @return
	 * 		a placeholder token to be replaced by the UID field name later-on
	 */
	private String getUIDToken() {
		// The UID token has no path, so all UID references within one fragment share a single
		// token.
		return getToken(null, SQLiteQueryToken.Purpose.UID_FIELD_NAME);
	}
	
	private String getToken(List<Declaration> path, SQLiteQueryToken.Purpose purpose) {
		
		SQLiteQueryToken key = new SQLiteQueryToken(path, purpose);
		String token = tokenByItem.get(key);
		if(token == null) {
			// Tokens are numbered by how many the current map already holds, so each map numbers
			// from {0} and the criteria and ORDER BY fragments number their tokens independently.
			// The first new key gets "{0}" and the third "{2}". A key that is already present
			// reuses its token, and createSampleSQL relies on the insertion order staying the
			// same.
			token = "{" + tokenByItem.size() + "}";
			tokenByItem.put(key, token);
		}
		return token;
	}
	
	/**
	 * Returns a property for a given name and scope entity.
	 * 
	 * @param name
	 * 		the name of the property
	 * @param scope
	 * 		an entity to search in
	 * @return
	 * 		a property instance or null
	 */
	private Property getProperty(String name, Entity scope) {
		
		Property result = scope.getProperty(name);
		
		return result;
	}
	
	public List<String> getPathSegments(SQLiteQueryToken key) {
		
		List<String> result = null;
		
		// Only property names are kept. [Order, customer, Customer] gives ["customer", "*"], while
		// [Order] or a null path gives an empty list.
		List<Declaration> path = key.getReferencePath();
		if(path != null && path.size() > 0) {
			List<Property> propertyPath = new ArrayList<Property>();
			for(Declaration declaration : path) {
				if(declaration instanceof Property) {
					propertyPath.add((Property)declaration);
				}
			}
			if(propertyPath.size() > 0) {
				List<String> names = new ArrayList<String>();
				getPathNames(propertyPath, names);
				if(path.get(path.size() - 1) instanceof Entity) {
					// a path ending with an entity is marked with a trailing '*':
					names.add("*");
				}
				result = names;
			}
		}
		
		if(result == null) {
			result = Collections.emptyList();
		}
		
		return result;
	}
	
	public Collection<SQLiteQueryToken> getQueryCriteriaTokens() {
		
		Collection<SQLiteQueryToken> result = null;
		
		// There was no WHERE clause, so no tokens were recorded.
		if(criteriaTokenByItem == null) {
			result = Collections.emptyList();
		}
		else {
			// These keys come in token order, so the n-th key belongs to "{n}".
			result = criteriaTokenByItem.keySet();
		}
		
		return result;
	}
	
	public Collection<SQLiteQueryToken> getQueryOrderTokens() {
		
		Collection<SQLiteQueryToken> result = null;
		
		if(orderTokenByItem == null) {
			result = Collections.emptyList();
		}
		else {
			result = orderTokenByItem.keySet();
		}
		
		return result;
	}
	
	private boolean requiresPropertyTable(Property property) {
		
		boolean result = false;
		
		if(property != null) {
			Type type = property.getType();
			// Only collections of entities are stored in separate property tables. A null property
			// never needs one.
			result = type.isCollectionType() && type.getLeafType().isEntity();
		}
		
		return result;
	}
	
	/**
	 * Returns the query criteria with all tokens replaced by sample names.
	 * 
	 * @return
	 * 		the sample SQL fragment, or null if there is no WHERE clause
	 */
	public String getSampleQueryCriteria() {
		// When there is no WHERE clause, the token list is empty and the null criteria is returned
		// unchanged.
		String result = createSampleSQL(getQueryCriteria(), getQueryCriteriaTokens());
		return result;
	}

	/**
	 * Returns the ORDER BY fragment with all tokens replaced by sample names.
	 * 
	 * @return
	 * 		the sample SQL fragment, or null if there is no ORDER BY clause
	 */
	public String getSampleQueryOrder() {
		String result = createSampleSQL(getQueryOrder(), getQueryOrderTokens());
		return result;
	}
	
	/**
	 * Replaces the given tokens inside the given SQL fragment by sample strings for 
	 * information purposes.
	 * 
	 * @param fragment
	 * 		the WHERE or ORDER BY clause to replace tokens inside
	 * @param tokens
	 * 		the tokens to be replaced by sample text
	 * @return
	 * 		the fragment with the tokens replaced
	 */
	private String createSampleSQL(String fragment, Collection<SQLiteQueryToken> tokens) {
		
		/*
		 	Create a sample query fragment from the fragment and the tokens:
		 */
		String result = fragment;
		// This counter must advance for every token, including tokens that get no value, to stay
		// aligned with the numbers given in getToken.
		int i = 0;
		for(SQLiteQueryToken token : tokens) {
			String value = null;
			
			// the token is a table name:
			if(token.isTableName()) {
				List<Declaration> path = token.getReferencePath();
				// A path without an entity falls back to the context entity. [Order, items], where
				// items needs a property table, is shown as "Entity_Order_items".
				int lastEntityIndex = findLastEntity(path, path.size() - 1);
				Entity entity = (lastEntityIndex >= 0) ? 
						((Entity)path.get(lastEntityIndex)) : this.entity;
				List<String> parts = new ArrayList<String>();
				parts.add("Entity");
				parts.add(entity.getName());
				if(path.size() > 0) {
					Declaration lastSegment = path.get(path.size() - 1);
					if(lastSegment instanceof Property) {
						Property lastProperty = (Property)lastSegment;
						if(requiresPropertyTable(lastProperty)) {
							parts.add(lastProperty.getName());
						}
					}
				}
				value = StringUtils.join(parts, '_');
			}
			// the token is a field name:
			else if(token.isFieldName()) {
				value = token.getDeclarationName();
			}
			// the token is the UID field:
			else if(token.isUIDFieldName()) {
				value = "uid";
			}
			
			// replace the token:
			if(value != null) {
				// This relies on the token set iterating in insertion order, so the i-th token was
				// given "{i}" in getToken. The braces are escaped because replaceAll takes a
				// regular expression.
				String key = "\\{" + i + "\\}";
				result = result.replaceAll(key, value);
			}
			i++;
		}

		return result;
	}
}
