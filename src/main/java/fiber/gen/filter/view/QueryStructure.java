/*
 * Gathers the parts of a query as a builder discovers them: from sources, joins, sources and terms
 * to group by, and substitute terms for grouped properties. Getters return the live collections,
 * so a caller's changes to them show up here.
 */
package fiber.gen.filter.view;

import fiber.core.api.entity.Property;
import fiber.core.api.term.Term;
import fiber.core.api.view.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class QueryStructure {
    /**
     * Linked sets keep first-insertion order and ignore repeated adds, so a source added twice is
     * listed once.
     */
    private Set<Source> fromSources = new LinkedHashSet<Source>();
    private List<JoinStructure> joins = new ArrayList<JoinStructure>();
    
    private Set<Source> groupSources = new LinkedHashSet<Source>();

    private Set<Term> groupByTerms = new LinkedHashSet<Term>();
    
    /**
     * Holds at most one substitute per property; a later add for the same property replaces the
     * earlier one.
     */
    private HashMap<Property, Term> groupingSubstitutes = new HashMap<Property, Term>();
    
    public void addFromSource(Source source) {
        fromSources.add(source);
    }
    public Set<Source> getFromSources() {
        return fromSources;
    }
    
    public void addGroupBySource(Source source) {
        groupSources.add(source);
    }
    
    public Set<Source> getGroupBySources() {
        return groupSources;
    }
    
    public void addJoinStructure(JoinStructure join) {
        joins.add(join);
    }
    public List<JoinStructure> getJoinStructures() {
        return joins;
    }
    /**
     * Replaces the list wholesale, for example with a reordered one; later addJoinStructure calls
     * append to the new list.
     */
    public void setJoinStructures(List<JoinStructure> joins) {
        this.joins = joins;
    }
    
    public void addGroupByTerm(Term term) {
        groupByTerms.add(term);
    }
    public Set<Term> getGroupByTerms() {
        return groupByTerms;
    }
    
    public void addGroupingSubstitute(Property prop, Term substitute) {
        groupingSubstitutes.put(prop, substitute);
    }
    /**
     * Returns null when no substitute was registered for the property.
     */
    public Term getGroupingSubstitute(Property prop) {
        return groupingSubstitutes.get(prop);
    }
}
