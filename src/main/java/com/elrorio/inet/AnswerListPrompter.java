package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnswerListPrompter extends BasePrompter {

    private static final String prefix =
            xorDecode(toCharKey(""));
    private final List answers;

    public AnswerListPrompter() {
        this.answers = new ArrayList();
    }

    public AnswerListPrompter(AnswerListPrompter src) {
        super(src);
        this.answers = new ArrayList(src.answers);
    }

    public void addAnswer(String question, String answer) {
        answers.add(new PatternFilter(question, answer));
    }

    public void removeAnswer(String question) {
        answers.remove(new PatternFilter(question, ""));
    }

    public void clearAnswers() {
        answers.clear();
    }

    @Override
    public Object clone() {
        return new AnswerListPrompter(this);
    }

    @Override
    protected AbstractMessage handleRequest(PromptMessage prompts) throws IOException {
        TextMessage2[] texts = prompts.getPrompts();
        List answers = new ArrayList();
        for (int i = 0; i < texts.length; i++) {
            String question = texts[i].getText();
            String answer = findAnswer(question);
            if (answer == null) {
                throw new ChainedIOException(prefix + question);
            }
            answers.add(answer);
        }
        return new StringArrayMessage((String[]) answers.toArray(new String[answers.size()]));
    }

    private String findAnswer(String question) {
        for (int size = answers.size(), i = 0; i < size; i++) {
            PatternFilter answer = (PatternFilter) answers.get(i);
            if (answer.matches(question)) {
                return answer.getReplacement();
            }
        }
        return null;
    }

    private static String xorDecode(char[] cc) {
        char[] cc0 = cc;
        for (int length = cc0.length, j = 0; length > j; j++)
            cc0[j] ^= ((j % 5) == 0) ? 0x53 :
                    ((j % 5) == 1) ? 0x28 :
                            ((j % 5) == 2) ? 0x14 :
                                    ((j % 5) == 3) ? 0x1a :
                                            0x2d;
        return new String(cc0).intern();
    }

    private static char[] toCharKey(String str) {
        char[] cc = str.toCharArray();
        if (cc.length == 1) {
            cc[0] ^= 0x2d;
        }
        return cc;
    }
}
