/*
 * Pairs a view, created once in the constructor, with data that bind stores and hands to bindData.
 */
package com.ixtador.ocs.base;

import android.view.View;

public abstract class ViewBinder<T> {
    protected View view;
    protected T    data;

    public ViewBinder () {
        // createView runs inside the superclass constructor, before subclass field initializers,
        // so subclass fields are still unset while it executes.
        this.view = createView ();
    }

    //创建子类对应的View对象
    protected abstract View createView ();

    protected abstract void bindData ( T data );

    public void bind ( T data ) {
        this.data = data;
        bindData ( data );
    }
}
