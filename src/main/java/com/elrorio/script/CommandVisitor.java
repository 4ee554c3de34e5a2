package com.elrorio.script;

/**
 * Visits the nodes of a parsed script; a node without its own method is visited as an {@link ExecutorState}.
 */
public interface CommandVisitor {

    Object visit(ExecutorState command, Object extra) throws ScriptException;

    Object visit(NoopNode command, Object extra) throws ScriptException;

    Object visit(EmptyNode command, Object extra) throws ScriptException;

    Object visit(SelfNode command, Object extra) throws ScriptException;

    Object visit(NullLiteralNode command, Object extra) throws ScriptException;

    Object visit(ExecCommand command, Object extra) throws ScriptException;

    Object visit(CopyFileCommand command, Object extra) throws ScriptException;

    Object visit(MoveFileCommand command, Object extra) throws ScriptException;

    Object visit(PathNode command, Object extra) throws ScriptException;

    Object visit(TextNode command, Object extra) throws ScriptException;

    Object visit(TypeNode command, Object extra) throws ScriptException;

    Object visit(LiteralNode command, Object extra) throws ScriptException;

    Object visit(NameNode command, Object extra) throws ScriptException;

    Object visit(NameNode2 command, Object extra) throws ScriptException;

    Object visit(ReferenceNode command, Object extra) throws ScriptException;

    Object visit(IdentifierNode command, Object extra) throws ScriptException;

    Object visit(CommentNode command, Object extra) throws ScriptException;

    Object visit(StringValue command, Object extra) throws ScriptException;

    Object visit(StringLiteral command, Object extra) throws ScriptException;

    Object visit(StringToken command, Object extra) throws ScriptException;

    Object visit(UrlNode command, Object extra) throws ScriptException;

    Object visit(HostNode command, Object extra) throws ScriptException;

    Object visit(NumberNode command, Object extra) throws ScriptException;

    Object visit(NumberNode2 command, Object extra) throws ScriptException;

    Object visit(LabelValueNode command, Object extra) throws ScriptException;

    Object visit(PairNode command, Object extra) throws ScriptException;

    Object visit(OptionNode command, Object extra) throws ScriptException;

    Object visit(TitledValueNode command, Object extra) throws ScriptException;

    Object visit(TextValueNode command, Object extra) throws ScriptException;

    Object visit(NameTypeNode command, Object extra) throws ScriptException;

    Object visit(ScopeNameNode command, Object extra) throws ScriptException;

    Object visit(ReversedLabelValueNode command, Object extra) throws ScriptException;

    Object visit(RemoteRenameCommand command, Object extra) throws ScriptException;

    Object visit(SetOptionCommand command, Object extra) throws ScriptException;
}
