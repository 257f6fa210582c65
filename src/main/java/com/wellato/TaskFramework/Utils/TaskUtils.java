/*
 * Answers graph questions about a DependencyMatrix whose entries are compared against 1. A 1 at
 * row i, column j lists j among the dependents of i, and i among the prerequisites of j. Row scans
 * find dependents and leaf nodes; column scans find prerequisites and initial nodes. Cycle
 * checking walks the row relation depth first, using Long bit masks in which bit n stands for node
 * n. It also generates random IDs and walks task parent chains.
 */
package com.wellato.TaskFramework.Utils;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.jama.DependencyMatrix;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public final class TaskUtils {

    public static String generateUniqueID() {
        // Returns a random type 4 UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }


    /**
     * Attempts to reduce the memory consumption by reducing the size of the
     * dependency matrix
     */
    public static DependencyMatrix optimizeDependencyMatrixSize(DependencyMatrix dependencyMatrix, int size) {
        // A null matrix is passed back unchanged, so callers need no null check of their own.
        if (dependencyMatrix != null) {
            return dependencyMatrix.getSubMatrix(size);
        }
        return dependencyMatrix;
    }

    public static List<Integer> getDependentNodeIndices(int currentNodeNo, DependencyMatrix dependencyMatrix) {
        // A negative node number yields null rather than an empty list, so callers must tell the
        // two apart.
        if (currentNodeNo < 0) {
            return null;
        }
        return getDependentNodes(currentNodeNo, dependencyMatrix);
    }

    public static List<Integer> getDependentNodes(int currentNodeNo, DependencyMatrix dependencyMatrix) {
        List<Integer> result = new LinkedList<Integer>();
        double[] nodeDependencies = dependencyMatrix.getColumnsForRow(currentNodeNo);
        for (Integer i = 0; i < nodeDependencies.length; i++) {
            // Only entries exactly equal to 1.0 count; any other value, such as 0.5, is treated as
            // no edge.
            if (nodeDependencies[i] == 1) {
                result.add(i);
            }
        }
        return result;
    }

    public static List<Integer> getPreRequisiteNodes(int currentNodeNo, DependencyMatrix dependencyMatrix) {
        List<Integer> result = new LinkedList<Integer>();
        double[] nodeDependencies = dependencyMatrix.getRowsForColumn(currentNodeNo);
        for (Integer i = 0; i < nodeDependencies.length; i++) {
            if (nodeDependencies[i] == 1) {
                result.add(i);
            }
        }
        return result;
    }

    public static List<Integer> getLeafNodes(DependencyMatrix dependencyMatrix) {
        List<Integer> result = new LinkedList<Integer>();
        for (int i = 0; i < dependencyMatrix.getNumberOfNodes(); i++) {
            double[] nodeDependencies = dependencyMatrix.getColumnsForRow(i);

            int sum = 0;
            for (double dependency : nodeDependencies) {
                // The cast truncates toward zero, so a value like 0.9 adds nothing to the OR, and
                // only entries of magnitude 1 or more make the row count as non-empty.
                sum |= (int)dependency;
            }

            if (sum == 0) {
                /** This indicates that no other node is dependent on this node */
                result.add(i);
            }
        }

        return result;
    }

    public static List<Integer> getInitialNodes(DependencyMatrix dependencyMatrix) {
        List<Integer> result = new LinkedList<Integer>();
        for (int i = 0; i < dependencyMatrix.getNumberOfNodes(); i++) {
            // Mirrors getLeafNodes but reads the column, so a node qualifies when no row marks it
            // as dependent on it.
            double[] nodeDependencies = dependencyMatrix.getRowsForColumn(i);

            int sum = 0;
            for (double dependency : nodeDependencies) {
                sum |= (int)dependency;
            }

            if (sum == 0) {
                /** This indicates that the node is not dependent on anything */
                result.add(i);
            }
        }

        return result;
    }

    public static boolean haveCommonAncestorTask(Task task1, Task task2) {
        // A task with no parent is its own root, so two parentless tasks match only if equals
        // holds between them.
        while (task1.getParentTask() != null) {
            task1 = task1.getParentTask();
        }
        while (task2.getParentTask() != null) {
            task2 = task2.getParentTask();
        }
        return task1.equals(task2);
    }

    public static boolean isCyclic(DependencyMatrix dependencyMatrix) {
        Long visitedNodes = 0l;
        Long path = 0l;
        boolean isCyclic = false;
        for (int i = 0; i < dependencyMatrix.getNumberOfNodes(); i++) {
            path = resetAllBits(path);
            if (!isBitSet(path, i)) {
                // For i = 0 the bit mask starts at zero, so node 0 is always searched.
                isCyclic = checkForCyclesInPathOfNode(i, path, visitedNodes, dependencyMatrix);
                if (isCyclic) {
                    break;
                }
            }
        }

        return isCyclic;
    }

    public static boolean checkForCyclesInPathOfNode(int currentNodeNo, Long visitedNodes, Long path, DependencyMatrix dependencyMatrix) {
        boolean result = false;
        // Long values are immutable and passed by value, so bits set here reach only the calls
        // made below, not the caller or sibling branches. For edges 0 to 1 and 1 to 0: node 0
        // gives mask 0b1, node 1 gives 0b11, then node 0 is found set and true is returned.
        if (!isBitSet(visitedNodes, currentNodeNo)) {
            visitedNodes = setBit(visitedNodes, currentNodeNo);
            path = setBit(path, currentNodeNo);

            for (int dependentNodeNo : getDependentNodes(currentNodeNo, dependencyMatrix)) {
                result = checkForCyclesInPathOfNode(dependentNodeNo, visitedNodes, path, dependencyMatrix);
                if (result) {
                    break;
                }
            }
        } else {
            /** This node is already visited so return true */
            result = true;
        }

        return result;
    }

    public static Long setBit(Long bitmask, int index) {
        // Java masks a long shift distance to its low six bits, so index 64 maps to the same bit
        // as index 0.
        return bitmask | (1L << index);
    }

    public static boolean isBitSet(Long bitmask, int index) {
        return ((bitmask >> index) & 1) == 1;
    }

    public static Long resetBit(Long bitmask, int index) {
        return bitmask & ~(1L << index);
    }

    public static Long resetAllBits(Long bitmask) {
        // The argument is ignored; the result is always an empty mask.
        return 0l;
    }
}
