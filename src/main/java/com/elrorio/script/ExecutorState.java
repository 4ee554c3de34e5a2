/*
 * Base node of a script tree: each node has a kind code that indexes KindNames.NAMES for its text
 * form, an optional context, a parent link and a children array grown on demand. Visitors reach a
 * node through accept and walk its children in index order through acceptChildren. dump prints the
 * subtree depth-first, adding one space of indent per level. The static loopGuard is shared by
 * every node and is read at the start of each walk.
 */
package com.elrorio.script;

public class ExecutorState implements ConfigItem {
    protected ConfigItem parent;
    protected ConfigItem[] children;
    protected int kind;
    protected Context context;
    // Control flag checked by setChild and the child loops; any non-zero value stops a loop after one pass.
    public static int loopGuard;

    public ExecutorState(int i) {
        this.kind = i;
    }

    public ExecutorState(Context context, int kind) {
        this(kind);
        this.context = context;
    }

    public void enter() {
    }

    public void leave() {
    }

    public void setParent(ConfigItem configItem) {
        this.parent = configItem;
    }

    public ConfigItem getParent() {
        return this.parent;
    }

    /**
     * The array grows to offset + 1 and keeps existing entries; for example with two children,
     * setChild(x, 4) gives length 5 with slots 2 and 3 null. This method does not set the child's
     * parent.
     */
    public void setChild(ConfigItem configItem, int offset) {
        if (this.children == null) {
            this.children = new ConfigItem[offset + 1];
            if (loopGuard == 0) {
                this.children[offset] = configItem;
                return;
            }
        }
        if (offset >= this.children.length) {
            ConfigItem[] configItems = new ConfigItem[offset + 1];
            System.arraycopy(this.children, 0, configItems, 0, this.children.length);
            this.children = configItems;
        }
        this.children[offset] = configItem;
    }

    public ConfigItem getChild(int offset) {
        // Throws NullPointerException when no child was ever set, and
        // ArrayIndexOutOfBoundsException when offset is past the array.
        return this.children[offset];
    }

    public int childCount() {
        // Counts array slots, including null gaps left by sparse setChild calls.
        return this.children == null ? 0 : this.children.length;
    }

    /**
     * Subclasses override this with the same body so that overload resolution picks the visit
     * method for their own type; a subclass without the override reaches the ExecutorState
     * overload.
     */
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public Object acceptChildren(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        // Each child's return value is ignored, and arg is returned unchanged.
        int guard = loopGuard;
        if (this.children != null) {
            int i = 0;
            do {
                if (i >= this.children.length) {
                    break;
                }
                this.children[i].accept(commandVisitor, arg);
                i++;
            } while (guard == 0);
        }
        return arg;
    }

    @Override
    public String toString() {
        // kind must be a valid index into KindNames.NAMES, or toString throws.
        return KindNames.NAMES[this.kind];
    }

    public String describe(String prefix) {
        return prefix + this;
    }

    public void dump(String label) {
        int guard = loopGuard;
        System.out.println(describe(label));
        if (this.children != null) {
            int i = 0;
            do {
                if (i >= this.children.length) {
                    break;
                }
                // Children are cast to ExecutorState, and null gaps are skipped so sparse arrays
                // print without failing.
                ExecutorState child = (ExecutorState) this.children[i];
                if (child != null) {
                    child.dump(label + " ");
                }
                i++;
            } while (guard == 0);
        }
    }
}
