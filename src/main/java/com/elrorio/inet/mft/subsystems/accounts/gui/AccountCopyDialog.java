package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog asking for the login of an account's copy.
 */
public class AccountCopyDialog
        implements AccountCopyView {

    private final JDialog dialog;
    private final JTextField loginField;
    private Listener listener;
    private boolean cancelled = true;
    private Account[] accounts;

    public AccountCopyDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        loginField = new JTextField(20);
        init();
    }

    public void setVisible(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void setUnvisible() {
        dialog.setVisible(false);
        dialog.dispose();
        listener = null;
    }

    public String getLogin() {
        return loginField.getText();
    }

    public void setLogin(String login) {
        loginField.setText(login);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        this.accounts = accounts;
    }

    public void showBadLoginError() {
        MessageDialog.showError(dialog, "Copy Account", "Enter the login of the new account.");
        loginField.requestFocus();
    }

    public void showLoginExistsError(String login) {
        MessageDialog.showError(dialog, "Copy Account", "The account " + login + " exists already.");
        loginField.requestFocus();
    }

    private void init() {
        JPanel data = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        data.add(new JLabel("Login of the copy:"));
        data.add(loginField);
        JButton submitButton = new JButton("OK");
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.onSubmit(AccountCopyDialog.this);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.onCancel(AccountCopyDialog.this);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(submitButton);
        buttons.add(cancelButton);
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(data, BorderLayout.CENTER);
        contentPane.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(contentPane);
        dialog.setTitle("Copy Account");
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                listener.onCancel(AccountCopyDialog.this);
            }
        });
        dialog.setModal(true);
        dialog.getRootPane().setDefaultButton(submitButton);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
    }
}
