/*
 * Answers a prompt message from the console by printing the prompt's name and instruction, then
 * showing each sub-prompt's text in turn and reading one line of standard input for it. The
 * answers are returned, in prompt order, as a StringArrayMessage.
 */
package com.elrorio.inet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ConsoleInteractor extends com.elrorio.inet.BasePrompter {

    public ConsoleInteractor() {}

    /**
     * Construct a new <code>ConsoleInteractor</code> instance
     * with the same operation parameter values as the one passed.
     *
     * @param other another <code>ConsoleInteractor</code> instance
     */
    public ConsoleInteractor(ConsoleInteractor other) {
        super(other);
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor rather than Object.clone.
        return new ConsoleInteractor(this);
    }

    @Override
    protected AbstractMessage handleRequest(PromptMessage prompt) throws IOException {
        System.out.println(prompt.getName());
        System.out.println(prompt.getInstruction());
        TextMessage2[] prompts = prompt.getPrompts();
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        List list = new ArrayList();
        for (int i = 0; i < prompts.length; i++) {
            System.out.print(prompts[i].getText());
            // At end of input readLine returns null, which is stored as that prompt's answer.
            String answer = r.readLine();
            list.add(answer);

        }
        return new StringArrayMessage((String[])list.toArray(new String[list.size()]));
    }

}
