/*
 * Turns an AcfDefinition into an ArbitraryComposedFence by running the expression through
 * AcfTokenizer and then a shunting-yard pass with one stack of nodes and one of operators. Fence
 * names become AtomicFenceNodes, and each reduction pops one operator and the two top nodes into a
 * new logic node that becomes their parent; parentheses bound the reductions. The single remaining
 * node becomes the fence root, after which buildFence copies the definition's other settings onto
 * the fence. Every node is built against the one fence created in the constructor.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Arbitrary composed fence parser, which parses the arbitrary composed
 * fence expression to build the arbitrary composed fence tree.
 */
public class AcfParser {
    private final static String parserName = "AcfParser";

    private final static String beforeOperator = "before";
    private final static String thenOperator = "then";
    private final static String andOperator = "and";
    private final static String orOperator = "or";

    /**
     * A smaller number binds tighter. An incoming operator is pushed only over one with a larger
     * number; otherwise the stack top is reduced first, so equal operators group left to right.
     * For a or b and c, and (2) is pushed over or (3), giving a or (b and c); for a and b or c, or
     * makes and reduce first, giving (a and b) or c.
     */
    private final static int beforePrecedence = 0;
    private final static int thenPrecedence = 1;
    private final static int andPrecedence = 2;
    private final static int orPrecedence = 3;

    /**
     * Larger than every operator, so an operator is always pushed on top of an open parenthesis
     * and reduction stops there.
     */
    private final static int leftParenPrecedence = 4;

    private final static String leftParenToken = "(";
    private final static String rightParenToken = ")";

    private final static String tokenSeparator = "_";

    private final static Set<String> operatorSet = Stream.of(
            beforeOperator, thenOperator, andOperator, orOperator)
            .collect(Collectors.toSet());

    private final static Map<String, Integer> precedenceMap = new HashMap<String, Integer>(){
        private static final long serialVersionUID = 1L;
        {
            put(beforeOperator, beforePrecedence);
            put(thenOperator, thenPrecedence);
            put(andOperator, andPrecedence);
            put(orOperator, orPrecedence);
            put(leftParenToken, leftParenPrecedence);
        }
    };

    private AcfDefinition definition;

    private ArbitraryComposedFence fence;

    private Stack<AcfNode> nodeStack;

    private Stack<String> operatorStack;

    private int tokenCounter;

    public AcfParser(@NonNull AcfDefinition acfDefinition) {
        this.definition = acfDefinition;
        this.fence = new ArbitraryComposedFence();
        this.nodeStack = new Stack<>();
        this.operatorStack = new Stack<>();
        this.tokenCounter = 0;
    }

    private int comparePrecedence(String operator1, String operator2) {
        if (!precedenceMap.containsKey(operator1) || !precedenceMap.containsKey(operator2)) {
            throw new DecisionflowException("acf operator %s or %s is not support.", operator1, operator2);
        }
        return Integer.compare(precedenceMap.get(operator1), precedenceMap.get(operator2));
    }

    private LogicFenceNode createLogicNode(String logicOperator) {
        switch (logicOperator) {
            case beforeOperator:
                return new BeforeNode(fence);
            case thenOperator:
                return new ThenNode(fence);
            case andOperator:
                return new AndNode(fence);
            case orOperator:
                return new OrNode(fence);
            default:
                throw new DecisionflowException("operator %s is not supported.", logicOperator);
        }
    }

    /**
     * Appends a counter shared by all names, so a and a yields a_0 and a_1, which keeps repeated
     * fences distinct.
     */
    private String makeUniqueToken(String token) {
        return token + tokenSeparator + (tokenCounter++);
    }

    private AcfDefinition.AtomicFenceDefinition getAtomicFence(String fenceName) {
        // Relies on the definition's atomicFences being non-null, which AcfDefinition.checkSanity
        // enforces. An empty or unknown name throws.
        if (TextUtils.isEmpty(fenceName) || !definition.getAtomicFences().containsKey(fenceName)) {
            throw new DecisionflowException("fenceName %s is invalid.", fenceName);
        }
        return definition.getAtomicFences().get(fenceName);
    }

    private String getExpression() {
        return definition.getExpression();
    }

    private void popUntilLeftParen() {
        while (!nodeStack.empty() && !operatorStack.isEmpty() && !operatorStack.peek().equals(leftParenToken)) {
            reduceTopOperator();
        }
        // Throws when no open parenthesis is left to match this closing one.
        if (operatorStack.isEmpty() || !leftParenToken.equals(operatorStack.pop())) {
            throw new DecisionflowException("expression %s is lock of left parenthesis.", getExpression());
        }
    }

    private boolean canPushOperator(String newOperator) {
        return operatorStack.isEmpty() || (comparePrecedence(newOperator, operatorStack.peek()) < 0);
    }

    private void buildTree() throws DecisionflowException {
        List<String> token = (new AcfTokenizer(getExpression()).tokenize());

        if (token.isEmpty()) {
            throw new DecisionflowException("expression don't contain any token.");
        }

        for (String elem : token) {
            // Operator names are matched case-sensitively, so any other word, such as AND, is
            // looked up as a fence name.
            if (operatorSet.contains(elem)) {
                pushOperator(elem);
            } else if (leftParenToken.equals(elem)) {
                operatorStack.push(elem);
            } else if (rightParenToken.equals(elem)) {
                popUntilLeftParen();
            } else {
                AtomicFenceNode newNode = new AtomicFenceNode(fence, getAtomicFence(elem), makeUniqueToken(elem));
                nodeStack.push(newNode);
            }
        }

        // An unmatched left parenthesis reaches reduceTopOperator here and ends in an exception,
        // from either the operand check or createLogicNode.
        while (!operatorStack.empty()) {
            reduceTopOperator();
        }

        // More than one node left means operands had no operator between them, as in a b.
        if (nodeStack.size() != 1) {
            throw new DecisionflowException("expression %s is lock of logic operator.", getExpression());
        }

        fence.setRoot(nodeStack.pop());
    }

    private void pushOperator(String newOperator) {
        while (!canPushOperator(newOperator)) {
            reduceTopOperator();
        }
        operatorStack.push(newOperator);
    }

    private void reduceTopOperator() {
        if (operatorStack.isEmpty() || nodeStack.size() < 2) {
            throw new DecisionflowException("the atomic fence and operator is not match in expression %s.", getExpression());
        }

        String operator = operatorStack.pop();
        // The right operand was pushed last, so it is popped first, which keeps the expression's
        // left-to-right order in the new node.
        AcfNode rightChild = nodeStack.pop();
        AcfNode leftChild = nodeStack.pop();

        LogicFenceNode node =  createLogicNode(operator);
        node.setLeftChild(leftChild);
        node.setRightChild(rightChild);
        rightChild.setParent(node);
        leftChild.setParent(node);

        nodeStack.push(node);
    }

    public ArbitraryComposedFence buildFence() throws DecisionflowException {
        buildTree();

        fence.setTriggeringEvent(definition.getTriggeringEvent());
        fence.setFailureEvent(definition.getFailureEvent());
        fence.setTriggeringMode(definition.getTriggeringMode());
        fence.setIdentifier(definition.getIdentifier());
        // extras must be non-null here because the HashMap copy constructor throws on null. The
        // copy keeps later edits of the definition's map off the fence.
        fence.setExtras(new HashMap<>(definition.getExtras()));
        fence.setBusinessId(definition.getBusinessId());
        fence.setTimeoutInMills(definition.getTimeoutInMills());

        return fence;
    }
}
