package fiber.gen.as.offline;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.gen.filter.FilterService;
import fiber.gen.filter.FilterServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * OfflineHelper is an ActionScript code generation helper for generating offline storage adapters.
 * </p>
 */
public class OfflineHelper {

    /* Internal generator state */
    private Entity entity;
    private Model model;
    private FilterService filterService;
    private Map< String, SQLiteQueryGenerator > sqliteQueryGeneratorByFilterName;
    
    /**
     * Constructs a new OfflineHelper instance for the specified entity and model.
     */
    public OfflineHelper(Entity entity, Model model) {
        this.sqliteQueryGeneratorByFilterName = new HashMap<String, SQLiteQueryGenerator>();
        this.entity = entity;
        this.model = model;
    }
    
    /**
     * Returns the name of all filters available for the loaded entity.
     * 
     * @return collection of filter names.
     */
    public Collection< String > getFilterNames() {
        ArrayList< String > result = new ArrayList<String>();
        // Requires a non-null entity. A new list is built on every call, in the entity's filter
        // order.
        for(Filter filter : entity.getFilters()) {
            result.add(filter.getName());
        }
        return result;
    }
    
    /**
     * Returns a SQLite queryGenerator for a named filter, caching it per filter name.
     * 
     * The filter service is created on first use.
     * @param filterName name of filter to get queryGenerator for
     * @return SQLiteQueryGenerator for the named filter.
     */
    public SQLiteQueryGenerator getSQLiteQueryGenerator(String filterName) {
        // Repeated calls with the same filter name return the same cached generator.
        SQLiteQueryGenerator generator = sqliteQueryGeneratorByFilterName.get(filterName);
        if(generator == null) {
            // The filter service is built once, on first use, and then shared by every generator
            // this helper creates.
            if(filterService == null) {
                FilterServiceFactory filterFactory = new FilterServiceFactory();
                filterService = filterFactory.newFilterService(model, entity);
            }
            generator = new SQLiteQueryGenerator(filterName, filterService, entity, model);
            sqliteQueryGeneratorByFilterName.put(filterName, generator);
        }
        return generator;
    }
    
}
