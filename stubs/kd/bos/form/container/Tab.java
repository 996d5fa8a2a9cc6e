// Host platform stand-in (kd.bos): a tab container; its pages are controls, the first is active.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class Tab extends Control {

    private final List<Control> items = new ArrayList<>();
    private String currentTab;

    public Tab(String key, IFormView view, List<String> pageKeys) {
        super(key, view);
        pageKeys.forEach(page -> items.add(new Control(page, view)));
        currentTab = pageKeys.isEmpty() ? null : pageKeys.get(0);
    }

    public List<Control> getItems() {
        return items;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void activeTab(String key) {
        currentTab = key;
    }
}
