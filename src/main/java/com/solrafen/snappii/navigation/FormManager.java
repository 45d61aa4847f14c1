package com.solrafen.snappii.navigation;

import android.os.Bundle;

import com.solrafen.snappii.values.SFormValue;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The forms open in each tab, as a stack whose root is the tab's own form. Pushing and popping
 * change the current tab's stack and have the registered dispatcher show its top form (one shown
 * while none is registered, e.g. from an activity result, shows when one registers); a form
 * pushed for a result hands its value back to the form below it when it is popped.
 */
public class FormManager {
    private final Map<String, Deque<Entry>> tabs = new HashMap<>();
    private String currentTab;
    private AppDispatcher dispatcher;
    private Bundle pending;

    private Bundle createArguments(Entry entry, Direction direction, NavigationAction actionFrom) {
        Bundle arguments = new Bundle();
        arguments.putString("controlId", entry.value.getControlId());
        arguments.putSerializable("action_to", entry.action);
        arguments.putSerializable("action_from", actionFrom);
        arguments.putSerializable("navigationDirection", direction);
        if (entry.startArguments != null) {
            arguments.putBundle("start_arguments", entry.startArguments);
        }
        if (direction == Direction.BACKWARD && entry.state != null) {
            arguments.putSerializable("mainSaveState", entry.state);
        }
        return arguments;
    }

    private void dispatch(Bundle arguments) {
        if (dispatcher != null) {
            dispatcher.showForm(arguments);
        } else {
            Timber.w("No dispatcher to show %s", arguments.getString("controlId"));
            pending = arguments;
        }
    }

    private Deque<Entry> getCurrentStack() {
        return currentTab == null ? null : tabs.get(currentTab);
    }

    private void push(SFormValue value, NavigationAction action, Bundle startArguments, boolean forResult) {
        if (currentTab == null) {
            currentTab = "";
        }
        Deque<Entry> stack = tabs.get(currentTab);
        if (stack == null) {
            stack = new ArrayDeque<>();
            tabs.put(currentTab, stack);
        }
        Entry previous = stack.peek();
        if (previous != null && dispatcher != null) {
            previous.state = dispatcher.getCurrentFormState();
        }
        Entry entry = new Entry(value, action != null ? action : NavigationAction.DEFAULT, startArguments, forResult);
        stack.push(entry);
        dispatch(createArguments(entry, Direction.FORWARD, NavigationAction.DEFAULT));
    }

    public void addTab(String tabId) {
        if (!tabs.containsKey(tabId)) {
            tabs.put(tabId, new ArrayDeque<>());
        }
    }

    /**
     * Closes all forms of the current tab above its root form.
     */
    public void backToRootForm() {
        Deque<Entry> stack = getCurrentStack();
        if (stack == null || stack.size() <= 1) {
            return;
        }
        while (stack.size() > 1) {
            stack.pop();
        }
        dispatch(createArguments(stack.peek(), Direction.BACKWARD, NavigationAction.DEFAULT));
    }

    /**
     * Makes the tab current and shows its top form; a tab shown the first time opens its own form
     * (the tab's control) as root.
     */
    public void changeTab(String tabId) {
        Deque<Entry> current = getCurrentStack();
        if (current != null && !current.isEmpty() && dispatcher != null) {
            current.peek().state = dispatcher.getCurrentFormState();
        }
        currentTab = tabId;
        Deque<Entry> stack = tabs.get(tabId);
        if (stack == null || stack.isEmpty()) {
            stack = new ArrayDeque<>();
            tabs.put(tabId, stack);
            Entry root = new Entry(new SFormValue(tabId), NavigationAction.CHANGE_TAB, null, false);
            stack.push(root);
            dispatch(createArguments(root, Direction.FORWARD, NavigationAction.DEFAULT));
        } else {
            dispatch(createArguments(stack.peek(), Direction.BACKWARD, NavigationAction.CHANGE_TAB));
        }
    }

    public void forceSetCurrentTab(String tabId) {
        currentTab = tabId;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public int getCurrentTabSize() {
        Deque<Entry> stack = getCurrentStack();
        return stack == null ? 0 : stack.size();
    }

    public SFormValue getCurrentValue() {
        Deque<Entry> stack = getCurrentStack();
        return stack == null || stack.isEmpty() ? null : stack.peek().value;
    }

    public boolean isFirstFormForTab(String tabId) {
        Deque<Entry> stack = tabId == null ? null : tabs.get(tabId);
        return stack == null || stack.size() <= 1;
    }

    /**
     * Closes the current form (and with clearHistory every form above the tab's root, unless the form
     * was opened for a result); a form opened for a result hands its value to the form that opened it.
     */
    public void popForm(SFormValue value, boolean clearHistory) {
        Deque<Entry> stack = getCurrentStack();
        if (stack == null || stack.size() <= 1) {
            Timber.w("No form to go back to");
            return;
        }
        Entry popped = stack.pop();
        if (clearHistory && !popped.forResult) {
            while (stack.size() > 1) {
                stack.pop();
            }
        }
        Bundle arguments = createArguments(stack.peek(), Direction.BACKWARD, popped.action);
        if (popped.forResult) {
            arguments.putSerializable("formResult", value);
            if (popped.startArguments != null) {
                arguments.putBundle("returned_start_arguments", popped.startArguments);
            }
        }
        dispatch(arguments);
    }

    public void pushForm(SFormValue value) {
        push(value, NavigationAction.DEFAULT, null, false);
    }

    public void pushForm(SFormValue value, NavigationAction action) {
        push(value, action, null, false);
    }

    public void pushForm(SFormValue value, NavigationAction action, Bundle startArguments) {
        push(value, action, startArguments, false);
    }

    public void pushFormForResult(SFormValue value, NavigationAction action, Bundle startArguments) {
        push(value, action, startArguments, true);
    }

    public void registerDispatcher(AppDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        if (pending != null) {
            Bundle arguments = pending;
            pending = null;
            dispatch(arguments);
        }
    }

    public void removeTab(String tabId) {
        tabs.remove(tabId);
    }

    public void resetTabs() {
        tabs.clear();
        currentTab = null;
        pending = null;
    }

    public void unregisterDispatcher() {
        dispatcher = null;
    }

    private static class Entry {
        final SFormValue value;
        final NavigationAction action;
        final Bundle startArguments;
        final boolean forResult;
        Serializable state;

        Entry(SFormValue value, NavigationAction action, Bundle startArguments, boolean forResult) {
            this.value = value;
            this.action = action;
            this.startArguments = startArguments;
            this.forResult = forResult;
        }
    }
}
