// Stand-in for the absent fiber.core model library: a source of a view; its filter and index texts wait for the term side.
package fiber.core.impl.view;

import fiber.core.api.Location;
import fiber.core.api.term.Term;
import fiber.core.api.type.Type;
import fiber.core.api.view.Source;
import fiber.core.impl.DeclarationImpl;

// The filter and index texts are attributes of the source element, so their location is the source's.
public class SourceImpl extends DeclarationImpl implements Source {
    private final String typeExpression;
    private final boolean root;
    private Type type;
    private String filterExpression;
    private String indexExpression;
    private Term filterTerm;
    private Term indexTerm;

    public SourceImpl(Location location, String name, String typeExpression, boolean root) {
        super(location, name);
        this.typeExpression = typeExpression;
        this.root = root;
    }

    public String getTypeExpression() {
        return typeExpression;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isRoot() {
        return root;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public void setFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
    }

    public String getIndexExpression() {
        return indexExpression;
    }

    public void setIndexExpression(String indexExpression) {
        this.indexExpression = indexExpression;
    }

    public Term getFilterTerm() {
        return filterTerm;
    }

    public void setFilterTerm(Term filterTerm) {
        this.filterTerm = filterTerm;
    }

    public Term getIndexTerm() {
        return indexTerm;
    }

    public void setIndexTerm(Term indexTerm) {
        this.indexTerm = indexTerm;
    }
}
