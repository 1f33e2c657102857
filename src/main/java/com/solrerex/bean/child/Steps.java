/*
 * Wraps one Action object in a public field named like its type, with a getter and setter.
 */
package com.solrerex.bean.child;

public class Steps {
    public com.solrerex.bean.child.Action Action;

    public com.solrerex.bean.child.Action getAction() {
        return Action;
    }

    public void setAction(com.solrerex.bean.child.Action action) {
        Action = action;
    }
}
