package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PromptList extends BasePrompter {

    private final List prompts;
    private int promptIndex;

    public PromptList() {
        prompts = new ArrayList();
    }

    public PromptList(PromptList promptlist) {
        super(promptlist);
        prompts = new ArrayList(promptlist.prompts);
    }

    public void addPrompt(String prompt) {
        prompts.add(prompt);
    }

    public void removePrompt(int index) {
        prompts.remove(index);
    }

    public void setPrompt(String prompt, int index) {
        prompts.set(index, prompt);
    }

    public void clearPrompts() {
        prompts.clear();
    }

    @Override
    public Object clone() {
        return new PromptList(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        promptIndex = 0;
    }

    @Override
    protected AbstractMessage handleRequest(PromptMessage promptmessage)
            throws IOException {
        TextMessage2 messages[] = promptmessage.getPrompts();
        List prompts = new ArrayList();
        for (int i = 0; i < messages.length; i++) {
            prompts.add(this.prompts.get(promptIndex));
            promptIndex++;
        }

        return new ResponsesPacket((String[]) (String[]) prompts.toArray(new String[prompts.size()]));
    }
}
