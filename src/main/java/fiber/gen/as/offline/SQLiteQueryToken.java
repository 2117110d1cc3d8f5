/*
 * Identifies one name slot in a generated SQLite query: a path of declarations whose last element
 * supplies the name, plus a purpose saying whether that name stands for a table, a field or a UID
 * field. Equality compares both the path and the purpose, so tokens can serve as hash keys.
 */
package fiber.gen.as.offline;

import fiber.core.api.Declaration;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.util.ObjectUtils;

import java.util.List;

/**
 * Token within a SQLite query to specify a name or reference.
 *
 */
public class SQLiteQueryToken
{
	public enum Purpose
	{
		TABLE_NAME,
		FIELD_NAME,
		UID_FIELD_NAME
	}
	
	/**
	 * Only the final element of this path decides the name that the token yields.
	 */
	private List<Declaration> referencePath;
	private Purpose purpose;
	
	public SQLiteQueryToken( List<Declaration> referencePath, Purpose purpose )
	{
		this.referencePath = referencePath;
		this.purpose = purpose;
	}
	
	public List<Declaration> getReferencePath()
	{
		return referencePath;
	}
	
	/**
	 * Returns the name of the last declaration in the path, for example "customer" for a path
	 * ending in a customer Property. Returns null when the path is null or empty, or when it ends
	 * in something that is neither a Property nor an Entity.
	 */
	public String getDeclarationName()
	{
		String result = null;
		if ( referencePath != null && referencePath.size() > 0 )
		{
			Declaration lastDeclaration = referencePath.get( referencePath.size() - 1 );
			if ( lastDeclaration instanceof Property )
			{
				result = ( (Property) lastDeclaration ).getName();
			}
			else if ( lastDeclaration instanceof Entity )
			{
				result = ( (Entity) lastDeclaration ).getName();
			}
		}
		return result;
	}
	
	public boolean isTableName()
	{
		return purpose == Purpose.TABLE_NAME;
	}
	
	public boolean isFieldName()
	{
		return purpose == Purpose.FIELD_NAME;
	}
	
	public boolean isUIDFieldName()
	{
		return purpose == Purpose.UID_FIELD_NAME;
	}
	   
	/**
	 * Only the path is hashed, so tokens with the same path but different purposes share a hash
	 * code while still being unequal. This keeps hashCode consistent with equals.
	 */
	@Override
	public int hashCode()
	{
		return referencePath == null ? 0 : referencePath.hashCode();
	}
	
	@Override
	public boolean equals( Object object )
	{
		if ( object != null && object instanceof SQLiteQueryToken )
		{
			SQLiteQueryToken other = (SQLiteQueryToken) object;
			return ObjectUtils.equals( other.referencePath, referencePath ) && ObjectUtils.equals( other.purpose, purpose);
		}
		return false;
	}
}
