/*
 * Ordered titles of one row's swipe menu; getMenuItems returns the live list, not a copy.
 */
package com.ixtador.ocs.view.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，保存菜单项的文字
 */
public class SwipeMenu {

    private List<String> menuItems = new ArrayList<String>();

    public void addMenuItem(String title) {
        menuItems.add(title);
    }

    public List<String> getMenuItems() {
        return menuItems;
    }
}
