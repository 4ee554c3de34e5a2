package com.elrorio.script;

/**
 * A node of a parsed script.
 */
public interface ConfigItem {

    void setParent(ConfigItem configItem);

    ConfigItem getParent();

    void setChild(ConfigItem configItem, int offset);

    Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException;
}
