package com.elrorio.script;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Parses a transfer script into a tree of commands under one {@link ExecutorState}.
 * One command a line: its word (see {@link KindNames}) and its arguments, separated by blanks.
 * An argument with blanks stands in double quotes, which it keeps; # begins a comment.
 */
public class Context {
    static final int EOF = 0, WORD = 1, STRING = 2, EOL = 3, REMARK = 4;
    static final String[] TOKENS = { "<EOF>", "<WORD>", "<STRING>", "<EOL>", "#" };

    // the fewest and the most arguments of each kind of command
    private static final int[] MIN = { 0, 0, 0, 0, 0, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 0, 1, 2, 2, 2, 2, 2, 2, 1, 1, 2, 2 };
    private static final int[] MAX = { 0, 0, 0, 0, 0, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };

    private final CharStream input;
    private Token2 token = new Token2();
    private boolean ended;

    public Context(InputStream stream) {
        this.input = new CharStream(stream);
    }

    /**
     * Reads the whole script.
     *
     * @return the script node; its children are the commands in order.
     */
    public ExecutorState parse() throws ErrorTableException {
        ExecutorState script = new ExecutorState(this, KindNames.SCRIPT);
        int count = 0;
        for (Token2 t = next(); t.kind != EOF; t = next()) {
            ExecutorState command;
            if (t.kind == EOL) {
                continue;
            } else if (t.kind == REMARK) {
                command = new EmptyNode(this, KindNames.COMMENT);
            } else if (t.kind == WORD) {
                command = command(t);
            } else {
                throw new ErrorTableException(t.previous, new int[][] { { WORD } }, TOKENS);
            }
            command.setParent(script);
            script.setChild(command, count++);
        }
        return script;
    }

    private ExecutorState command(Token2 word) throws ErrorTableException {
        int kind = KindNames.kindOf(word.text);
        if (kind < 0) {
            throw new ErrorTableException("Unknown command " + word.text + " at line " + word.startLine);
        }
        Vector args = new Vector();
        for (Token2 t = next(); t.kind == WORD || t.kind == STRING; t = next()) {
            args.addElement(t.text);
        }
        int n = args.size();
        if (n < MIN[kind] || n > MAX[kind]) {
            throw new ErrorTableException("Command " + word.text + " at line " + word.startLine
                    + " takes " + MIN[kind] + " to " + MAX[kind] + " arguments");
        }
        String a = n > 0 ? (String) args.elementAt(0) : null;
        String b = n > 1 ? (String) args.elementAt(1) : null;
        switch (kind) {
            case KindNames.NOOP: return new NoopNode(this, kind);
            case KindNames.CONNECT: return new SelfNode(this, kind);
            case KindNames.DISCONNECT: return new NullLiteralNode(this, kind);
            case KindNames.EXEC: { ExecCommand c = new ExecCommand(this, kind); c.setId(a); return c; }
            case KindNames.COPY: { CopyFileCommand c = new CopyFileCommand(this, kind); c.setMin(a); c.setMax(b); return c; }
            case KindNames.MOVE: { MoveFileCommand c = new MoveFileCommand(this, kind); c.setType(a); c.setName(b); return c; }
            case KindNames.CD: { PathNode c = new PathNode(this, kind); c.setPath(a); return c; }
            case KindNames.ECHO: { TextNode c = new TextNode(this, kind); c.setText(a); return c; }
            case KindNames.MODE: { TypeNode c = new TypeNode(this, kind); c.setType(a); return c; }
            case KindNames.LCD: { LiteralNode c = new LiteralNode(this, kind); c.setText(a); return c; }
            case KindNames.DELETE: { NameNode c = new NameNode(this, kind); c.setName(a); return c; }
            case KindNames.RMDIR: { NameNode2 c = new NameNode2(this, kind); c.setName(a); return c; }
            case KindNames.RMTREE: { ReferenceNode c = new ReferenceNode(this, kind); c.setName(a); return c; }
            case KindNames.LDELETE: { IdentifierNode c = new IdentifierNode(this, kind); c.setName(a); return c; }
            case KindNames.LRMDIR: { CommentNode c = new CommentNode(this, kind); c.setText(a); return c; }
            case KindNames.GET: { StringValue c = new StringValue(this, kind); c.setValue(a); return c; }
            case KindNames.GETDIR: { StringLiteral c = new StringLiteral(this, kind); c.setValue(a); return c; }
            case KindNames.MGET: { StringToken c = new StringToken(this, kind); c.setValue(a); return c; }
            case KindNames.SEND: { UrlNode c = new UrlNode(this, kind); c.setUrl(a); return c; }
            case KindNames.MPUT: { HostNode c = new HostNode(this, kind); c.setHost(a); return c; }
            case KindNames.LS: { NumberNode c = new NumberNode(this, kind); c.setNumber(a); return c; }
            case KindNames.SLEEP: { NumberNode2 c = new NumberNode2(this, kind); c.setValue(number(a, word)); return c; }
            case KindNames.SET: { LabelValueNode c = new LabelValueNode(this, kind); c.setLabel(a); c.setValue(b); return c; }
            case KindNames.LET: { PairNode c = new PairNode(this, kind); c.setLabel(a); c.setValue(b); return c; }
            case KindNames.APPLY: { OptionNode c = new OptionNode(this, kind); c.setKey(a); c.setValue(b); return c; }
            case KindNames.OPTION: { SetOptionCommand c = new SetOptionCommand(this, kind); c.setName(a); c.setValue(b); return c; }
            case KindNames.PROMPT: { TitledValueNode c = new TitledValueNode(this, kind); c.setTitle(a); c.setValue(b); return c; }
            case KindNames.PASSWORD: { TextValueNode c = new TextValueNode(this, kind); c.setText(a); c.setValue(b); return c; }
            case KindNames.PUTDIR: { NameTypeNode c = new NameTypeNode(this, kind); c.setName(a); c.setType(b); return c; }
            case KindNames.PUT: { ScopeNameNode c = new ScopeNameNode(this, kind); c.setScope(a); c.setName(b); return c; }
            case KindNames.LRENAME: { ReversedLabelValueNode c = new ReversedLabelValueNode(this, kind); c.setLabel(a); c.setValue(b); return c; }
            default: { RemoteRenameCommand c = new RemoteRenameCommand(this, kind); c.setSource(a); c.setTarget(b); return c; }
        }
    }

    private static int number(String text, Token2 word) throws ErrorTableException {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ErrorTableException("Not a number: " + text + " at line " + word.startLine);
        }
    }

    /** Reads the next token; the end of the input ends the token it falls in. */
    private Token2 next() {
        Token2 t = new Token2();
        t.previous = token;
        token.next = t;
        token = t;
        t.kind = EOF;
        t.text = "";
        if (ended) {
            return t;
        }
        char c = 0;
        boolean open = false;
        try {
            c = input.BeginToken();
            while (c == ' ' || c == '\t' || c == '\r') {
                c = input.BeginToken();
            }
            t.startLine = input.getBeginLine();
            t.startColumn = input.getBeginColumn();
            if (c == '\n') {
                t.kind = EOL;
            } else if (c == '"') {
                t.kind = STRING;
                open = true;
                while (open && c != '\n') {
                    c = input.readChar();
                    if (c == '\\') {
                        input.readChar();
                    } else if (c == '"') {
                        open = false;
                    }
                }
            } else {
                t.kind = c == '#' ? REMARK : WORD;
                do {
                    c = input.readChar();
                } while (c != '\n' && (t.kind == REMARK || (c != ' ' && c != '\t' && c != '\r' && c != '"')));
                input.backup(1);
            }
        } catch (IOException e) {
            ended = true;
        }
        if (t.kind != EOF) {
            t.text = input.getImage();
            t.endLine = input.getEndLine();
            t.endColumn = input.getEndColumn();
        }
        if (open) {
            throw new FormatError(ended, 0, t.startLine, t.startColumn, t.text, c, FormatError.KIND_NONE);
        }
        return t;
    }
}
