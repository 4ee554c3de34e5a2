package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractWizard extends StandardDialog {

	protected static final String NEXT_ACTION = decodeString(toXorChars(""));
	protected static final String NEXT_ACTION_MNEMONIC = decodeString(toXorChars(""));
	protected static final String PREVIOUS_ACTION_MNEMONIC = decodeString(toXorChars(""));
	protected static final String PREVIOUS_ACTION = decodeString(toXorChars(""));

	protected List steps = new ArrayList();

	protected int currentItem;

	protected Action previousAction;
	protected Action nextAction;

	private static final String[] decodedStrings = new String[] {
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
	};

	protected AbstractWizard(Frame owner, String title, EventContext context) {
		super(owner, title, new JPanel(new CardLayout()), context);
	}

	protected void initActions() {
		super.initActions();
		initPreviousAction();
		initNextAction();
	}

	protected void initOkAction() {
		okAction = new AbstractAction(new StringResource(context, decodedStrings[0]).toString()) {
			public void actionPerformed(ActionEvent e) {
				if (isLastStep()) {
					setVisible(false);
				} else {
					nextItem();
				}
			}

		};
		okAction.putValue(decodedStrings[1], new Integer(new StringResource(context, decodedStrings[2]).toString().charAt(0)));
	}

	protected void initNextAction() {
		nextAction = new AbstractAction(new StringResource(context, NEXT_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                nextItem();
            }
        };
		nextAction.putValue(decodedStrings[1], new Integer(new StringResource(context, NEXT_ACTION_MNEMONIC).toString().charAt(0)));
	}

	protected void initPreviousAction() {
		previousAction = new AbstractAction(new StringResource(context, PREVIOUS_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                previousItem();
            }
        };
        previousAction.putValue(decodedStrings[1], new Integer(new StringResource(context, PREVIOUS_ACTION_MNEMONIC).toString().charAt(0)));
	}

	protected void addStep(JComponent step) {
		Assert.notNull(step);

		steps.add(step);
		content.add(step, step.toString());
	}

	protected JPanel createButtonBar() {
        setButtonsAccess();
        JButton okButton = new JButton(okAction);
		JButton cancelButton = new JButton(cancelAction);
		JPanel rightButtonBar = UITools.createButtonsPanel(new JButton[] {okButton, cancelButton},
				2);

        JButton previousButton = new JButton(previousAction);
        JButton nextButton = new JButton(nextAction);
        JPanel leftButtonBar = UITools.createButtonsPanel(new JButton[] {previousButton, nextButton},
				0);

        JPanel result = UITools.createHorizontalPanel(new JComponent[] {
            leftButtonBar, rightButtonBar
		}, 17, false);
		return result;
    }

    protected void nextItem() {
        if (isLastStep() || !allowsNext()) {
            return;
        }

        currentItem++;
        setupView();
    }

    protected void previousItem() {
        if (isFirstStep() || !allowsPrevious()) {
			return;
		}

        currentItem--;
        setupView();
    }

	protected boolean isLastStep() {
		return (currentItem == steps.size() - 1);
	}

	protected boolean isFirstStep() {
		return (currentItem == 0);
	}

	protected boolean allowsNext() {
		JComponent currentPanel = (JComponent) steps.get(currentItem);
		return (!(currentPanel instanceof WizardPanel) || currentPanel instanceof WizardPanel
				&& ((WizardPanel) currentPanel).allowsNext());
	}

	protected boolean allowsPrevious() {
		JComponent currentPanel = (JComponent) steps.get(currentItem);
		return (!(currentPanel instanceof WizardPanel) || currentPanel instanceof WizardPanel
				&& ((WizardPanel) currentPanel).allowsPrevious());
	}

	protected void setupView() {
		final JComponent currentStep = (JComponent) steps.get(currentItem);
		((CardLayout) content.getLayout()).show(content, currentStep.toString());
		setButtonsAccess();
		setTitle(getTitle());
	}

	protected void setButtonsAccess() {
        previousAction.setEnabled(!isFirstStep());
        nextAction.setEnabled(!isLastStep());
		okAction.setEnabled(isLastStep());
	}

	private static char[] toXorChars(String str) {
		char[] baseChars = str.toCharArray();
		if (baseChars.length == 1) {
			// single characters get an extra XOR pass
			baseChars[0] ^= 115;
		}
		return baseChars;
	}

	private static String decodeString(char[] encodedStr) {
		for (int i = 0, encodedStrLength = (encodedStr.length); i <
			encodedStrLength; i++) {
			encodedStr[i] ^= ((i % 5) == 0) ? 105 : ((i % 5) == 1) ?
				87 : ((i % 5) == 2) ? 116 : ((i % 5) == 3) ? 83 : 115;
		}

		return (new String(encodedStr).intern());
	}

}
