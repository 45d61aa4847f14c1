package com.solrafen.snappii.formulas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Order of the calculations of a form: an edge v -> a means a uses the result of v.
 */
public final class GraphUtils {

    private GraphUtils() {
    }

    /**
     * @return a calculation that lies on a cycle (a formula that depends on itself, directly or
     * through others), or null when there is none
     */
    public static Calculation getCyclic(DirectedGraph graph) {
        int size = graph.getSize();
        int[] state = new int[size];
        for (int i = 0; i < size; i++) {
            if (state[i] == 0) {
                Integer found = findCycle(graph, i, state);
                if (found != null) {
                    return graph.getVertex(found);
                }
            }
        }
        return null;
    }

    private static Integer findCycle(DirectedGraph graph, int v, int[] state) {
        state[v] = 1;
        for (Integer a : graph.getAdjacentDown(v)) {
            if (state[a] == 1) {
                return a;
            }
            if (state[a] == 0) {
                Integer found = findCycle(graph, a, state);
                if (found != null) {
                    return found;
                }
            }
        }
        state[v] = 2;
        return null;
    }

    /**
     * Splits an acyclic graph into levels: level 0 holds the calculations that use no other, each
     * next level those whose inputs all lie in earlier levels.
     */
    public static List<Set<Integer>> topologicalSort(DirectedGraph graph) {
        int size = graph.getSize();
        int[] inDegree = new int[size];
        for (int v = 0; v < size; v++) {
            for (Integer a : graph.getAdjacentDown(v)) {
                inDegree[a]++;
            }
        }
        List<Set<Integer>> levels = new ArrayList<>();
        Set<Integer> level = new LinkedHashSet<>();
        for (int v = 0; v < size; v++) {
            if (inDegree[v] == 0) {
                level.add(v);
            }
        }
        Set<Integer> done = new HashSet<>();
        while (!level.isEmpty()) {
            levels.add(level);
            done.addAll(level);
            Set<Integer> next = new LinkedHashSet<>();
            for (Integer v : level) {
                for (Integer a : graph.getAdjacentDown(v)) {
                    if (--inDegree[a] == 0 && !done.contains(a)) {
                        next.add(a);
                    }
                }
            }
            level = next;
        }
        return levels;
    }
}
