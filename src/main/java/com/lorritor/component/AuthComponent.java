/*
 * Abstract base for one step in a singly linked chain of authentication steps. Each step supplies
 * an operation code, a notify URL and a usability check, and can link to a following step.
 */
package com.lorritor.component;

/**
 * Auth组件
 */

abstract public class AuthComponent {


    /**
     * Starts true and is cleared when this object is passed to another component's setNext, so
     * only the chain head keeps it true.
     */
    public boolean isFirs = true;

    public boolean isFirs() {
        return isFirs;
    }

    AuthComponent mAuthComponent;

    abstract public String getNotifyUrl();

    abstract public int getAuthOp();

    public AuthComponent next() {
        // Returns null when no step was linked after this one.
        return mAuthComponent;
    }

    /**
     * 判断当前组件是否可用
     *
     * @return
     */
    abstract public boolean useable();


    public void setNext(AuthComponent mAuthComponent) {
        this.mAuthComponent = mAuthComponent;
        // Runs after the link is stored, so a null argument is assigned first and then throws
        // NullPointerException here.
        mAuthComponent.isFirs = false;
    }
}
