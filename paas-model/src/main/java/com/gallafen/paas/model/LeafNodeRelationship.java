/*
 * Records one directed edge between two flow nodes with an optional condition string; from, to and
 * condition start null and are set only through the setters.
 */
package com.gallafen.paas.model;

public class LeafNodeRelationship {
    private BaseElement from;
    private BaseElement to;
    private String condition;

    public BaseElement getFrom() {
        return from;
    }

    public void setFrom(BaseElement from) {
        this.from = from;
    }

    public BaseElement getTo() {
        return to;
    }

    public void setTo(BaseElement to) {
        this.to = to;
    }

    /**
     * Prints only the node names, null-safe on each end, instead of each node's full toString, and
     * leaves condition out.
     */
    @Override
    public String toString() {
        return "LeafNodeRelationship{" +
                "from=" + (from == null ? null : from.getNodeName()) +
                ", to=" + (to == null ? null : to.getNodeName()) +
                '}';
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
