/*
 * Holds calculations as indexed vertices, one adjacency set per vertex, and a level partition
 * added after the edges are in place. In the manager, an edge from v to a means calculation a
 * reads the value v produces, and the levels drive execution order.
 */
package com.solrafen.snappii.formulas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static java.util.Collections.unmodifiableList;

public class DirectedGraph {
    private final List<Calculation> vertexes;
    /**
     * Indexed by vertex; each set holds target indexes and is returned live by getAdjacentDown.
     */
    private final HashSet[] adj;
    private final int size;
    private final List<Set<Integer>> levels;

    DirectedGraph(List<Calculation> vertexes) {
        // Wraps rather than copies the list, so later changes to it show through.
        this.vertexes = unmodifiableList(vertexes);
        this.size = vertexes.size();
        this.levels = new ArrayList<>();
        this.adj = new HashSet[this.size];

        for(int i=0; i<this.size; i++){
            this.adj[i] = new HashSet<Integer>();
        }
    }

    public void addEdge(Integer v, Integer a){
        this.adj[v].add(a);
    }

    public void addLevels(List<Set<Integer>> levels) {
        this.levels.addAll(levels);
    }

    public Set<Integer> getAdjacentDown(int v){
        return this.adj[v];
    }

    public Set<Integer> getLevel(int i) {
        return this.levels.get(i);
    }

    public List<Set<Integer>> getLevels() {
        return unmodifiableList(levels);
    }

    public int getLevelsSize() {
        return levels.size();
    }

    public int getSize() {
        return size;
    }

    public Calculation getVertex(int index) {
        return vertexes.get(index);
    }

    public List<Calculation> getVertexes() {
        return unmodifiableList(vertexes);
    }
}
