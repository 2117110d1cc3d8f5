/*
 * Derives a QueryStructure from the source expressions of a view. build visits each source's
 * filter or index term, and only equality and contains() terms are accepted. Their sides are split
 * into association chains, and each pair becomes either a join or a group-by source with id
 * substitutes. Any other term kind reached through the visitor raises IllegalArgumentException.
 * After visiting, build orders the joins so that each base is in scope before use, takes as from
 * sources the sources that no join introduces, and derives group-by terms from view properties
 * that read grouped sources.
 */
package fiber.gen.filter.view;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.term.Coercion;
import fiber.core.api.term.IndexLookup;
import fiber.core.api.term.IsMissingTerm;
import fiber.core.api.term.Term;
import fiber.core.api.term.arithmetic.DivTerm;
import fiber.core.api.term.arithmetic.MinusTerm;
import fiber.core.api.term.arithmetic.ModTerm;
import fiber.core.api.term.arithmetic.MulTerm;
import fiber.core.api.term.arithmetic.PlusTerm;
import fiber.core.api.term.arithmetic.UnaryMinusTerm;
import fiber.core.api.term.equality.EqTerm;
import fiber.core.api.term.equality.NotEqTerm;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.function.Lambda;
import fiber.core.api.term.function.MethodLambda;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.literal.CharacterLiteral;
import fiber.core.api.term.literal.CollectionLiteral;
import fiber.core.api.term.literal.DoubleLiteral;
import fiber.core.api.term.literal.FloatLiteral;
import fiber.core.api.term.literal.IntegerLiteral;
import fiber.core.api.term.literal.LongLiteral;
import fiber.core.api.term.literal.StringLiteral;
import fiber.core.api.term.logic.NotTerm;
import fiber.core.api.term.logic.OrTerm;
import fiber.core.api.term.logic.SwitchTerm;
import fiber.core.api.term.logic.TernaryTerm;
import fiber.core.api.term.order.GreaterEqTerm;
import fiber.core.api.term.order.GreaterTerm;
import fiber.core.api.term.order.LessEqTerm;
import fiber.core.api.term.order.LessTerm;
import fiber.core.api.term.ref.CollectionBasedPropertyReference;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.LateBoundDotReference;
import fiber.core.api.term.ref.MethodReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.SourceTypeReference;
import fiber.core.api.term.ref.StructuredTypeChildReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.view.Source;
import fiber.core.api.view.SourceIdProperty;
import fiber.core.api.view.SourceProperty;
import fiber.core.api.view.View;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.service.StandardFunctionsService;
import fiber.core.impl.term.SourceReferenceCollector;
import fiber.core.impl.term.TermVisitorBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryStructureBuilder extends TermVisitorBase {

    /**
     * Output being filled; the caller reads the result from it after build.
     */
    protected QueryStructure queryStructure;
    
    /**
     * The view whose sources, source properties and id properties drive every step.
     */
    protected View ambientView;
    
    public QueryStructureBuilder(QueryStructure queryStructure, View view) {
        this.queryStructure = queryStructure;
        this.ambientView = view;
    }
    
    /**
     * The three steps after the loop read what visiting stored (joins, group-by sources,
     * substitutes), so the visit loop has to run first.
     */
    public void build() {
        
        // Visit each source's filter or index term to collect the joins
        // and the sources that need grouping.
        for (Source source : ambientView.getSources()) {
            // Collection-typed sources are related to the others through their filter term, all
            // other sources through their index term.
            Term joinTerm = source.getType().isCollectionType() ? source.getFilterTerm() : source.getIndexTerm();
            // A source with no such term adds no join, but it can still become a from source.
            if (joinTerm != null) {
                joinTerm.accept(this);
            }
        }
        
        rearrangeJoins();
        setFromSources();
        setGroupByTerms();
    }
    
    /**
     * Orders the joins so that each join's base is either targeted by no join or introduced by an
     * earlier one, and rejects two joins that target the same source.
     */
    private void rearrangeJoins() {
        
        Map<Source, JoinStructure> targets = new HashMap<Source, JoinStructure>();
        
        for (JoinStructure join : queryStructure.getJoinStructures()) {
            // Each source can be brought in by only one join, so a second join with the same
            // target fails here.
            JoinStructure existingTarget = targets.get(join.getTargetSource());
            if (existingTarget != null) {
                throw new IllegalArgumentException("Two source expressions refer to the same source \"" + join.getTargetSource().getName() + "\". Consider using an additional source of type \"" + join.getTargetSource().getType() + "\"");
            }
            targets.put(join.getTargetSource(), join);
        }
        
        //rearrange the joins, so that they're ordered as in this jpql fragment:
        // from X join A.foo join B.bar
        //
        //ie, where the things that A.foo can reference are always stored before this
        
        Set<JoinStructure> joins = new LinkedHashSet<JoinStructure>(queryStructure.getJoinStructures());
        // Each pass of the loop moves one qualifying join into this list and drops its target from
        // targets. Example: J1 (base A, target B) and J2 (base B, target C). On pass one only J1
        // qualifies, because B is still a target. After B is removed, J2 qualifies, giving the
        // order J1, J2.
        List<JoinStructure> orderedJoins = new ArrayList<JoinStructure>();
        
        while (joins.size() > 0) {
            
            JoinStructure firstJoin = null;
            for (JoinStructure thisJoin : joins) {
            
                //If there's no remaining join targeting the base
                // of this join, then its base is already available
                // and it can be placed next.
                if (targets.get(thisJoin.getBaseSource()) == null) {
                    // The loop has no break, so the last qualifying join in insertion order wins;
                    // with two independent joins, the later one is placed first.
                    firstJoin = thisJoin;
                }
            }
            
            orderedJoins.add(firstJoin);
            joins.remove(firstJoin);
            // Removing the target lets joins based on it qualify on the next pass.
            targets.remove(firstJoin.getTargetSource());
        }
        
        queryStructure.setJoinStructures(orderedJoins);
    }
    
    /**
     * Sources introduced by a join are reached through that join, so they are left out. Example:
     * view sources A, B and C with one join targeting C leave A and B, each kept only if its leaf
     * type is a persistent entity.
     */
    private void setFromSources() {
        
        ArrayList<Source> allSources = new ArrayList<Source>();
        allSources.addAll(ambientView.getSources());
        
        for (JoinStructure js : queryStructure.getJoinStructures()) {
            // ArrayList.remove(Object) drops the first equal element; a target that is not among
            // the view sources leaves the list unchanged.
            allSources.remove(js.getTargetSource());
        }
        
        for (Source src : allSources) {
            //from statements reference only persistent entity types. If it's something
            // else, then it's not something we care about, and can successfully ignore.
            if (src.getType().getLeafType().isPersistentEntity()) {
                
                queryStructure.addFromSource(src);
            }
        }
    }
    
    private void setGroupByTerms() {
        
        for (SourceProperty sp : this.ambientView.getSourceProperties()) {
            // Only single-valued source properties are considered for grouping; collection-typed
            // ones are skipped.
            if (!sp.getType().isCollectionType()) { 
                registerGroupByTermIfNecessary(sp);
            }
        }
    }
    
    /**
     * A property becomes a group-by term only if it reads a group-by source, and then every source
     * it reads must be a group-by source. Example: it reads {A, B} with group sources {A}; the
     * intersection {A} has size 1, not 2, so it throws. If it reads {A} alone, its term is added.
     */
    protected void registerGroupByTermIfNecessary(SourceProperty property) {
        Term sourceTerm = property.getSourceTerm();
        Set<Source> referencedSources = new SourceReferenceCollector().collect(sourceTerm);
        
        // The size is taken before retainAll shrinks the set, so the two counts can be compared
        // afterwards.
        int referencedSize = referencedSources.size();
        
        // A term that references no source adds nothing.
        if (referencedSize > 0) {
            //Sources is now sources that it references that we should group by.
            referencedSources.retainAll(queryStructure.getGroupBySources());
            
            if (referencedSources.size() > 0) {  
                //if referenced sources does not equal
                // all sources, then there are some sources in there that aren't in
                // the "to be grouped" set. In that case, the user is breaking the 
                // database query rules with the implicit join.
                
                if (referencedSources.size() != referencedSize) {
                    // Here referencedSources still holds only the grouped part, so this error is
                    // reached exactly when that part is non-empty but smaller than the full set.
                    throw new IllegalArgumentException("View property \"" + property.getName() + "\" cannot refer to both aggregated and non-aggregated sources.");
                }
                
                Term substituteTerm = queryStructure.getGroupingSubstitute(property);
                
                // A substitute, registered by createJoinStructure for an id property, stands in
                // for the property's own term.
                queryStructure.addGroupByTerm(substituteTerm != null ? substituteTerm : sourceTerm);
            }
        }
    }
    
    
    /**
     * Accepts only a call to the standard contains function through a FunctionReference. Its first
     * argument gives the source chain and its second the target chain; any other invocation
     * throws.
     */
    @Override
    public Object visitInvocation(Invocation invocation) {
        
        Term target = invocation.getTarget();
        if (target instanceof FunctionReference) {
            FunctionReference reference = (FunctionReference) target;
            if (StandardFunctionsService.CONTAINS.equals(reference.getFunction())) {
                
                Iterator<Term> iter = invocation.getArguments().iterator();
                Term firstArg = iter.next();
                // A missing second argument yields null rather than failing on iter.next().
                Term secondArg = iter.hasNext() ? iter.next() : null;
                
                AssociationChain sourceChain = deconstructChain(firstArg);
                AssociationChain targetChain = deconstructChain(secondArg);
                
                createJoinStructure(sourceChain, targetChain);
                
                return null;
            }
        }
        
        return throwException(invocation);
    }
    
    /**
     * Exactly one side must hold a property reference after an outermost non-association id
     * property is stripped; that side becomes the source chain and the other the target. Example:
     * for a.id == b.owner, the left side is source a with no reference and the right side is
     * reference b.owner, so the join has base b and target a.
     */
    @Override
    public Object visitEqTerm(EqTerm eqTerm) {
        
        Term left = eqTerm.getLeft();
        Term right = eqTerm.getRight();
        
        AssociationChain leftChain = deconstructChain(left);
        AssociationChain rightChain = deconstructChain(right);
        
        //when you add these, if neither has an assoc ref, that's an error.
        if (leftChain.associationReference == null && rightChain.associationReference == null) {
            // Fails when both sides reduce to bare sources, for example a == b or a.id == b.id.
            throw new IllegalArgumentException("At least one side of an equality expression must traverse an existing association at " + eqTerm.getLocation());
        }
        //if one has an assoc ref, it is the primary one and defines the join type
        if (leftChain.associationReference != null && rightChain.associationReference != null) {
            throw new IllegalArgumentException("At most one side of an equality expression must traverse an existing association. "
                                             + "To add additional restrictions on the data returned from a view, use filters. Error location: " + eqTerm.getLocation());
        }
        
        // Because exactly one reference is non-null at this point, these two expressions pick
        // different chains.
        AssociationChain sourceChain = leftChain.associationReference != null ? leftChain : rightChain;
        AssociationChain targetChain = leftChain.associationReference == null ? leftChain : rightChain;
        
        createJoinStructure(sourceChain, targetChain);
        
        return null;
    }
    
    /**
     * Takes one of two outcomes: a chain that needsGrouping turns the target's source into a
     * group-by source, and any other chain becomes a JoinStructure from the source chain's base to
     * the target chain's base.
     */
    private void createJoinStructure(AssociationChain sourceChain, AssociationChain targetChain) {

        //if the association chain ends in an association, then it needs
        // to expand into a join. Otherwise it's being used as a simple filter
        // and should convert to a group by term, where all the stuff on the
        // right will be substituted out
        if (sourceChain.needsGrouping) {
            
            // The target's base is grouped rather than joined.
            queryStructure.addGroupBySource(targetChain.baseSource);
            
            //we need to register any idProperties that get compared here as
            // stand-ins for their canonical values
            for (SourceIdProperty idProp : this.ambientView.getIdProperties()) {
                // Each view id property whose term is exactly a reference to the target's base
                // gets the source chain's reference as its substitute;
                // registerGroupByTermIfNecessary later groups by that instead of the id term.
                Term idTerm = idProp.getSourceTerm();
                if (idTerm instanceof SourceReference) {
                    if (((SourceReference) idTerm).getSource().equals(targetChain.baseSource)) {
                        queryStructure.addGroupingSubstitute(idProp, sourceChain.associationReference);
                    }
                }
            }
            
        } else {
            JoinStructure join = new JoinStructure();
            join.setBaseSource(sourceChain.baseSource);
            join.setTargetSource(targetChain.baseSource);
            
            // A root target gives RIGHT OUTER JOIN and any other target LEFT OUTER JOIN; INNER is
            // never chosen here.
            join.setType(targetChain.baseSource.isRoot() ? JoinStructure.JoinType.RIGHT : JoinStructure.JoinType.LEFT);
            
            // A fresh build context is created for each formatting call.
            join.setJpqlChain(new ViewJpqlTermFormatter(new BuildContextImpl()).format(sourceChain.associationReference));
            // The cardinality read here decides, in setGroupedSourcesForJoin, which side gets
            // grouped.
            join.setCardinality(sourceChain.getAssociationProperty().getAssociationCardinality());
    
            queryStructure.addJoinStructure(join);
            
            setGroupedSourcesForJoin(join);
        }
    }
    
    /**
     * MANY_TO_MANY groups the base if it is root, otherwise the target, even when the target is
     * not root. MANY_TO_ONE groups the target only if it is root, and ONE_TO_MANY groups the base
     * only if it is root. Any other or null cardinality adds nothing. Example: a root base R with
     * a ONE_TO_MANY association gets R grouped.
     */
    private void setGroupedSourcesForJoin(JoinStructure join) {
        
        // Group by the root side of the join whenever the association's
        // cardinality can produce duplicated rows for it.
        Source rootSource = join.getBaseSource().isRoot() ? join.getBaseSource() : join.getTargetSource();
        
        if (DataProperty.AssociationCardinality.MANY_TO_MANY.equals(join.getCardinality())) {
            queryStructure.addGroupBySource(rootSource);
        
        } else if (DataProperty.AssociationCardinality.MANY_TO_ONE.equals(join.getCardinality())) {
            if (join.getTargetSource().isRoot()) {
                queryStructure.addGroupBySource(join.getTargetSource());
            }
            
        } else if (DataProperty.AssociationCardinality.ONE_TO_MANY.equals(join.getCardinality())) {
            if (join.getBaseSource().isRoot()) {
                queryStructure.addGroupBySource(join.getBaseSource());
            }
        }
    }
    
    /**
     * Example: for b.owner.id, where id is a non-association id property, idProperty becomes id
     * and the walk continues from b.owner. The result is base b and reference b.owner, with
     * needsGrouping false when owner is an association.
     */
    public AssociationChain deconstructChain(Term term) {
        AssociationChain assocChain = new AssociationChain();
        
        Term ref = term instanceof LateBoundDotReference ? ((LateBoundDotReference) term).getResolved() : term;
        
        if (ref instanceof PropertyReference) {
            Property prop = ((PropertyReference) ref).getProperty();
            // Only the outermost term is checked; an id property deeper in the chain is walked
            // like any other property.
            if (prop instanceof DataProperty && ((DataProperty) prop).isId() && !prop.isAssociation()) {
                assocChain.idProperty = (IdProperty) prop;
                return deconstructChain(((PropertyReference) ref).getBaseTerm(), assocChain);
            }
        }
        
        return deconstructChain(term, assocChain);
    }
    
    /**
     * Walks from the outermost term inward through base terms. The first property reached decides
     * the outcome: an association becomes the join reference, and anything else sets needsGrouping
     * with that property as the reference. Properties further in are passed over, and the walk
     * ends at a source or source-type reference, which sets baseSource. Example: for b.owner.name
     * with a non-association name, the result is needsGrouping, reference b.owner.name and base b.
     */
    private AssociationChain deconstructChain(Term term, AssociationChain chain) {
        
        // Late-bound dot references are resolved at every level of the walk, not just the top one.
        Term resolvedTerm = term instanceof LateBoundDotReference ? ((LateBoundDotReference) term).getResolved() : term;
        
        if (resolvedTerm instanceof PropertyReference) {
            PropertyReference propRef = (PropertyReference) resolvedTerm;
            final Term base = propRef.getBaseTerm();
            
            // if the reference part has been established, then 
            // we just pass through the base terms until we hit 
            // the root property reference.
            if (chain.associationReference != null) {
                // The outermost property already fixed the reference, so inner properties only
                // lead down to the source.
                return deconstructChain(base, chain);
            }
            
            //if we're here, then we haven't yet reached the 
            // "reference term" for this chain.
            //
            // If the new "current" property is an association, it becomes the reference term.
            if (propRef.getProperty().isAssociation()) {
                chain.associationReference = propRef;
                return deconstructChain(base, chain);
            }
            
            //if the new "current" property isn't equal to an assoc
            // then we need to group by it, and stop evaluating for
            // a join.
            chain.needsGrouping = true;
            // The reference is still recorded, so visitEqTerm counts this side as the one holding
            // a reference.
            chain.associationReference = propRef;
            return deconstructChain(base, chain);
        
        } else if (resolvedTerm instanceof SourceReference) {
            // A source reference ends the walk and supplies the chain's base.
            chain.baseSource = ((SourceReference) resolvedTerm).getSource();
            return chain;
            
        } else if (resolvedTerm instanceof SourceTypeReference) {
            chain.baseSource = ((SourceTypeReference) resolvedTerm).getSource();
            return chain;
            
        } else if (resolvedTerm instanceof CollectionBasedPropertyReference) {
            // Collection-based property references follow the same rules as plain property
            // references.
            CollectionBasedPropertyReference collPropRef = (CollectionBasedPropertyReference) resolvedTerm;
        
            final Term base = collPropRef.getBaseTerm();
            
            // if the reference part has been established, then 
            // we just pass through the base terms until we hit 
            // the root property reference.
            if (chain.associationReference != null) {
                return deconstructChain(base, chain);
            }
            
            //if we're here, then we haven't yet reached the 
            // "reference term" for this chain.
            //
            // If the new "current" property is an association, it becomes the reference term.
            if (collPropRef.getProperty().isAssociation()) {
                chain.associationReference = collPropRef;
                return deconstructChain(base, chain);
            }
            
            //if the new "current" property isn't equal to an assoc
            // then we need to group by it, and stop evaluating for
            // a join.
            chain.needsGrouping = true;
            chain.associationReference = collPropRef;
            return deconstructChain(base, chain);
        } else {
            // Any other term, such as a literal or invocation, throws with the location of the
            // unresolved term; since throwException always throws, the return after it is never
            // reached.
            throwException(term);
            return null;
        }
    }
    
    /**
     * Result of deconstructChain: where the chain starts, which property it goes through, and
     * whether it groups instead of joining.
     */
    private static class AssociationChain {
        /**
         * Innermost source reached by the walk.
         */
        Source baseSource;
        /**
         * Outermost property reference after id stripping; null when the chain is a bare source.
         */
        StructuredTypeChildReference associationReference;
        /**
         * Id property stripped from the outermost position, if any.
         */
        IdProperty idProperty;
        /**
         * True when the outermost property is not an association.
         */
        boolean needsGrouping;
        
        /**
         * Returns null when there is no reference or it is of neither handled kind.
         */
        public DataProperty getAssociationProperty() {
            if (associationReference instanceof PropertyReference) {
                return (DataProperty) ((PropertyReference) associationReference).getProperty();
            } else if (associationReference instanceof CollectionBasedPropertyReference) {
                return (DataProperty) ((CollectionBasedPropertyReference) associationReference).getProperty();
            }
            return null;
        }
        
        /**
         * Text names the base source and the formatted reference, with "[null]" for a missing
         * part.
         */
        public String toString() {
            return "baseSrc=" + (baseSource != null ? baseSource.getName() : "[null]")
              + ";   assoc=" + (associationReference != null ? new ViewJpqlTermFormatter(new BuildContextImpl()).format(associationReference) : "[null]");
        }
    }
    
    /**
     * Always throws; it is declared to return Object so that visit methods can write return
     * throwException(...). The message carries the term's location.
     */
    private Object throwException(Term term) {
        throw new IllegalArgumentException("Cannot create join from a source expression."
       + " Source filter and index expressions must only refer to the properties of the source entities, "
       + "check for equality, or use the contains() function. To add additional restrictions on the data returned from a view, use filters. Error location: "
            + term.getLocation());
    }
    
    /**
     * deconstructChain inspects terms with instanceof rather than accept, so these overrides don't
     * affect chains inside equality or contains terms; they reject terms of these kinds when they
     * are reached through accept.
     */
    @Override
    public Object visitDivTerm(DivTerm divTerm) { return throwException(divTerm); }

    @Override
    public Object visitMinusTerm(MinusTerm minusTerm) { return throwException(minusTerm); }

    @Override
    public Object visitModTerm(ModTerm modTerm) { return throwException(modTerm); }

    @Override
    public Object visitMulTerm(MulTerm mulTerm) { return throwException(mulTerm); }

    @Override
    public Object visitPlusTerm(PlusTerm plusTerm) { return throwException(plusTerm); }

    @Override
    public Object visitUnaryMinusTerm(UnaryMinusTerm unaryMinusTerm) { return throwException(unaryMinusTerm); }

    @Override
    public Object visitNotEqTerm(NotEqTerm notEqTerm) { return throwException(notEqTerm); }

    @Override
    public Object visitLambda(Lambda lambda) { return throwException(lambda); }

    @Override
    public Object visitMethodLambda(MethodLambda methodLambda) { return throwException(methodLambda); }

    @Override
    public Object visitParamReference(ParamReference paramReference) { return throwException(paramReference); }

    @Override
    public Object visitBooleanLiteral(BooleanLiteral booleanLiteral) { return throwException(booleanLiteral); }

    @Override
    public Object visitCollectionLiteral(CollectionLiteral collectionLiteral) { return throwException(collectionLiteral); }

    @Override
    public Object visitDoubleLiteral(DoubleLiteral doubleLiteral) { return throwException(doubleLiteral); }

    @Override
    public Object visitFloatLiteral(FloatLiteral floatLiteral) { return throwException(floatLiteral); }

    @Override
    public Object visitIntegerLiteral(IntegerLiteral integerLiteral) { return throwException(integerLiteral); }

    @Override
    public Object visitLongLiteral(LongLiteral longLiteral) { return throwException(longLiteral); }

    @Override
    public Object visitStringLiteral(StringLiteral stringLiteral) { return throwException(stringLiteral); }

    @Override
    public Object visitCharacterLiteral(CharacterLiteral characterLiteral) { return throwException(characterLiteral); }

    @Override
    public Object visitOrTerm(OrTerm orTerm) { return throwException(orTerm); }

    @Override
    public Object visitNotTerm(NotTerm notTerm) { return throwException(notTerm); }

    @Override
    public Object visitSwitchTerm(SwitchTerm switchTerm) { return throwException(switchTerm); }

    @Override
    public Object visitTernaryTerm(TernaryTerm ternaryTerm) { return throwException(ternaryTerm); }

    @Override
    public Object visitGreaterEqTerm(GreaterEqTerm greaterEqTerm) { return throwException(greaterEqTerm); }

    @Override
    public Object visitGreaterTerm(GreaterTerm greaterTerm) { return throwException(greaterTerm); }

    @Override
    public Object visitLessEqTerm(LessEqTerm lessEqTerm) { return throwException(lessEqTerm); }

    @Override
    public Object visitLessTerm(LessTerm lessTerm) { return throwException(lessTerm); }

    @Override
    public Object visitFunctionReference(FunctionReference functionReference) { return throwException(functionReference); }

    @Override
    public Object visitMethodReference(MethodReference methodReference) { return throwException(methodReference); }

    /**
     * A property reference standing alone as a join term is rejected; in this class property
     * references are processed only as sides of an equality or contains call.
     */
    @Override
    public Object visitPropertyReference(PropertyReference propertyReference) { return throwException(propertyReference); }

    @Override
    public Object visitThisReference(ThisReference thisReference) { return throwException(thisReference); }

    @Override
    public Object visitCoercion(Coercion coercion) { return throwException(coercion); }

    @Override
    public Object visitIndexLookup(IndexLookup indexLookup) { return throwException(indexLookup); }

    @Override
    public Object visitIsMissingTerm(IsMissingTerm isMissingTerm) { return throwException(isMissingTerm); }

    /**
     * A bare source reference is likewise rejected as a whole join term, although it is accepted
     * as the end of a chain.
     */
    @Override
    public Object visitSourceReference(SourceReference sourceReference) { return throwException(sourceReference); }

    @Override
    public Object visitSourceTypeReference(SourceTypeReference sourceTypeReference) { return throwException(sourceTypeReference); }

    /**
     * Collection-based references standing alone are rejected just as plain property references
     * are.
     */
    @Override
    public Object visitCollectionBasedPropertyReference(CollectionBasedPropertyReference reference) { return throwException(reference); }
}
