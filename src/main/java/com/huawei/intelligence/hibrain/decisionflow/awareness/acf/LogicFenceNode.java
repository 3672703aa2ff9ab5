/*
 * Binary composite node: fire, destroy and reset pass to the left child and then the right, and
 * accept visits this node before both subtrees, so visitors see the whole tree in pre-order.
 * Subclasses decide in onChildTriggered when the pair counts as triggered.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.ValidationUtil;
import com.huawei.intelligence.utils.exception.Assert;

import lombok.NonNull;
import lombok.Setter;

/**
 * 节点的非叶子结点, 比如OrNode, BeforeNode
 * 分别代表用Or， Before逻辑符号连接fences.
 */
public abstract class LogicFenceNode extends AcfNode {
    private static final long serialVersionUID = 1L;
    @Setter
    protected AcfNode leftChild;
    @Setter
    protected AcfNode rightChild;

    public LogicFenceNode(@NonNull ArbitraryComposedFence acf) {
        super(acf);
    }

    @Override
    public void accept(@NonNull Visitor visitor) {
        visitor.visit(this);
        leftChild.accept(visitor);
        rightChild.accept(visitor);
    }

    @Override
    public void checkSanity() {
        ValidationUtil.checkNotNull("acf", acf);
        ValidationUtil.checkNotNull("leftChild", leftChild);
        ValidationUtil.checkNotNull("rightChild", rightChild);
    }

    @Override
    public void destroy() throws DecisionflowException {
        leftChild.destroy();
        rightChild.destroy();
    }

    /**
     * 触发左右孩子节点进行围栏的注册
     */
    @Override
    public void fire() throws DecisionflowException {
        checkSanity();
        leftChild.fire();
        rightChild.fire();
    }

    public AcfNode getLeftChild() {
        return leftChild;
    }

    public AcfNode getRightChild() {
        return rightChild;
    }

    /**
     * Compares by identity, so any sender other than the left child counts as the right one; the
     * base assertion has already rejected nodes that are not children.
     */
    protected boolean isLeftChildTriggered(AcfNode fromChild) {
        return leftChild == fromChild;
    }

    /**
     * 默认只校验fromChild是左孩子或右孩子，逻辑运算子Node根据自己需要重定义该方法.
     *
     * @param fromChild 被触发的孩子节点
     */
    @Override
    public void onChildTriggered(AcfNode fromChild) {
        Assert.assertTrue(leftChild.equals(fromChild) || rightChild.equals(fromChild), "fromChild should be leftChild or rightChild.");
    }

    @Override
    public void reset() {
        leftChild.reset();
        rightChild.reset();
    }
}
