/*
 * Shows one owner's accounts in a sortable, single-selection table with a row of action buttons
 * below it. The constructor builds the model, table and sorter, hands the owner id, table and
 * model to each button's action, lays out the panel, binds itself on the shared event context for
 * AccountListEvent and TextEvent, and then loads the data by calling handleEvent with its own
 * owner id. Both handlers drop events whose name or text differs from ownerId, so several panels
 * can share one context. unbindListeners must be called to undo the two binds when the panel is
 * discarded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.accounts.gui.AccountCopyDialog;
import com.elrorio.inet.mft.subsystems.accounts.gui.AccountCopyPresenter;
import com.elrorio.inet.mft.subsystems.accounts.gui.AccountCopyViewPresenter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class AccountListPanel extends ContextPanel
    implements ListEventHandler, StatusEventHandler {

  /**
   * Each entry is computed once at class load by decodeChars, and members use the entries by
   * position: 4 is the count text, 10 the title, 3 and 11 BorderLayout positions, 5 to 9 MigLayout
   * constraints, and 0 to 2 the import button's resources. Inserting or reordering entries shifts
   * every one of these uses.
   */
  private static final String[] labelKeys = {
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars(""))
  };

  /**
   * Matched against AccountListEvent names and TextEvent texts, and passed to every action and
   * task so they all act on the same owner.
   */
  private final String ownerId;

  private final AccountTableModel accountModel;
  /**
   * The table displays this sorter's view, so a view row must be mapped through modelIndex before
   * it is used with accountModel.
   */
  private final TableSorter tableSorter;
  private final JTable accountTable;
  private final JButton createButton;
  private final JButton editButton;
  private final JButton importButton;
  private final JButton deleteButton;
  private final JButton refreshButton;
  private final JButton copyButton;
  private final AccountCopyPresenter copyPresenter;

  public AccountListPanel(EventContext context,
                          String owner,
                          AccountTemplateTableModel templateModel) {
    super(context);
    ownerId = owner;

    accountModel = new AccountTableModel(this.context);
    accountTable = new JTable(accountModel);
    tableSorter = new TableSorter(accountModel, accountTable.getTableHeader());

    createButton = new JButton(new AccountCreationAction(this.context, owner, accountModel, templateModel));
    editButton = new JButton(new EditAccountQuotaAction(this.context, owner, accountTable, accountModel));
    // Edit, import, delete and copy start disabled, while create and refresh are usable without a
    // selection; the selection listener added in configureTable is handed this panel.
    editButton.setEnabled(false);
    importButton = new JButton();
    importButton.setEnabled(false);
    deleteButton = new JButton(new AccountRemoveAction(this.context, owner, accountTable, accountModel));
    deleteButton.setEnabled(false);
    refreshButton = new JButton(new RefreshAction(this.context, owner, accountModel));
    copyButton = new JButton(new RemoveAccountAction(this.context, owner, accountTable, accountModel));
    copyButton.setEnabled(false);

    copyPresenter = new AccountCopyViewPresenter(new AccountCopyDialog(this));
    new Informer(this).registerComponent(accountTable);

    configureTable();
    layoutComponents();

    this.context.bind(AccountListEvent.class, this);
    this.context.bind(TextEvent.class, this);

    // The first load goes through the same handler as a later refresh event and runs synchronously
    // inside the constructor; a failure is fired as an ErrorEvent instead of aborting
    // construction.
    handleEvent(new TextEvent(this.context, ownerId));
  }

  @Override
  public String getInfo() {
    // An empty table returns null instead of a text; otherwise the count is formatted through
    // entry 4, so three accounts give a StringResource built with Integer 3.
    int count = accountModel.getRowCount();
    if (count == 0) {
      return null;
    } else {
      StringResource info = new StringResource(context, labelKeys[4], Integer.valueOf(count));
      return info.toString();
    }
  }

  /**
   * Answers a query instead of changing state: when the name matches the owner, the event is
   * filled with this panel's current accounts.
   */
  public void onEvent(AccountListEvent event) {
    if (!event.getName().equals(ownerId)) {
      return;
    }

    event.setAccounts(accountModel.getAccounts());
  }

  public void handleEvent(TextEvent event) {
    if (!event.getText().equals(ownerId)) {
      return;
    }

    // The task runs on the calling thread; if it throws, neither setter runs and the table keeps
    // its previous rows. Accounts are set before quotas.
    try {
      AccountSelectionTask task = new AccountSelectionTask(context, ownerId).runAndCheck();
      accountModel.setAccounts(task.getAccounts());
      accountModel.setQuotas(task.getAccountMap());
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  public Action getCreateAction() {
    return createButton.getAction();
  }

  public Action getCopyAction() {
    return refreshButton.getAction();
  }

  public String getTitle() {
    return toString();
  }

  @Override
  public String toString() {
    return labelKeys[10];
  }

  /**
   * Must mirror the two binds in the constructor; until this is called, the context keeps a
   * reference to this panel.
   */
  public void unbindListeners() {
    context.unbind(AccountListEvent.class, this);
    context.unbind(TextEvent.class, this);
  }

  private void configureTable() {
    accountTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    accountTable.setIntercellSpacing(new Dimension(0, 0));
    accountTable.getTableHeader().setReorderingAllowed(false);
    // The sorter replaces the model given to the JTable constructor. Column widths are set after
    // this because setModel rebuilds the columns when the table creates them from its model, which
    // would drop width settings made earlier.
    accountTable.setModel(tableSorter);

    // Column 2 is narrowed to 10 pixels for both minimum and preferred width.
    accountTable.getColumnModel().getColumn(2).setMinWidth(10);
    accountTable.getColumnModel().getColumn(2).setPreferredWidth(10);

    accountTable.getSelectionModel().addListSelectionListener(new TableSelectionListener2(this));
  }

  private void layoutComponents() {
    setLayout(new BorderLayout());

    add(createTablePanel(), labelKeys[3]);
    add(createButtonPanel(), labelKeys[11]);

    initButtons();
  }

  private JComponent createTablePanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(accountTable), labelKeys[3]);
    // The bottom inset is 0; the button panel below carries its own border.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
    return panel;
  }

  private JPanel createButtonPanel() {
    JPanel panel = new JPanel(new MigLayout(labelKeys[9], labelKeys[7], ""));
    panel.add(refreshButton, labelKeys[6]);
    panel.add(copyButton);
    panel.add(createButton, labelKeys[5]);
    panel.add(editButton);
    // The import button has no Action, so its click is routed through DelegatingActionListener,
    // and its text and mnemonic are set in initButtons.
    importButton.addActionListener(new DelegatingActionListener(this));
    panel.add(importButton);
    panel.add(deleteButton, labelKeys[8]);
    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  private void initButtons() {
    // The text and mnemonic come from a Resources bundle named by entry 2 and keyed by entries 1
    // and 0.
    Resources res = new Resources(labelKeys[2]);
    importButton.setText(res.getString(labelKeys[1]));
    importButton.setMnemonic(res.getChar(labelKeys[0]));

    // There are two width groups: refresh with copy, and the create, edit, import and delete
    // buttons.
    UITools.makeSameWidth(refreshButton, copyButton);
    UITools.makeSameWidth(createButton, editButton, importButton, deleteButton);
  }

  /**
   * The presenter receives the selected account and the full list. The creation task runs before
   * the model is updated, so a failing task leaves the table unchanged. A CancellationException
   * ends quietly; any other error becomes an ErrorEvent.
   */
  private void copyAccount() {
    try {
      Account account = copyPresenter.copy(getSelectedAccount(), accountModel.getAccounts());
      new AccountCreationTask(context, ownerId, account).execute7();
      accountModel.addAccount(account);
    } catch (CancellationException e) {
      return;
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  /**
   * Maps the selected view row through the sorter to a model index. A row must be selected, since
   * getSelectedRow returns -1 when none is.
   */
  private Account getSelectedAccount() {
    return accountModel.getAccountAt(tableSorter.modelIndex(accountTable.getSelectedRow()));
  }

  /**
   * These static accessors give other classes in this package the private table, buttons and copy
   * step.
   */
  static JTable getAccountTable(AccountListPanel panel) {
    return panel.accountTable;
  }

  static JButton getEditButton(AccountListPanel panel) {
    return panel.editButton;
  }

  static JButton getImportButton(AccountListPanel panel) {
    return panel.importButton;
  }

  static JButton getDeleteButton(AccountListPanel panel) {
    return panel.deleteButton;
  }

  static JButton getCopyButton(AccountListPanel panel) {
    return panel.copyButton;
  }

  static void copyAccountFrom(AccountListPanel panel) {
    panel.copyAccount();
  }

  /**
   * Only a one-character input is changed, XORed with 84, which is the same mask keyMask gives
   * where offset % 5 is 4.
   */
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 84;
    }
    return chars;
  }

  /**
   * XORs each character in place with keyMask(i) and interns the result, so equal values share one
   * String instance.
   */
  private static String decodeChars(char[] chars) {
    int i = 0;
    for (int len = chars.length; len > i; i++) {
      chars[i] = (char) (chars[i] ^ keyMask(i));
    }
    return new String(chars).intern();
  }

  /**
   * Cycles five masks by offset % 5: offset 7 gives 7 % 5 = 2 and mask 73, while offset 4 falls
   * through to 84.
   */
  private static int keyMask(int offset) {
    switch (offset % 5) {
      case 0:
        return 104;
      case 1:
        return 36;
      case 2:
        return 73;
      case 3:
        return 119;
    }
    return 84;
  }
}
