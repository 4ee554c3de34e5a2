/*
 * Runs a group-copy dialog as a blocking call: copy fills the view with the existing groups and an
 * empty name, shows it, and once the modal view returns either throws CancellationException or
 * returns a copy of the group under the entered name. As the view's listener it validates on
 * submit, keeping the view open with an error for a blank or already used name, and on cancel it
 * marks the view cancelled and hides it. The copy comes from Group's copy constructor, with only
 * the name changed.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

public class GroupCopyViewPresenter
        implements GroupCopyPresenter, GroupCopyView.Listener {

    private final GroupCopyView view;

    public GroupCopyViewPresenter(GroupCopyView view) {
        Assert.notNull(view);
        this.view = view;
    }

    /* GroupCopyPresenter */

    public Group copy(Group group, Group[] groups)
            throws CancellationException {
        view.setGroups(groups);
        view.setName("");
        // Blocks until onSubmit or onCancel hides the view; the view's cancelled flag then gives
        // the outcome.
        view.setVisible(this);
        if (view.isCancelled()) {
            throw new CancellationException();
        }
        return copy(group, view.getName());
    }

    /* Listener */

    public void onSubmit(GroupCopyView view) {
        try {
            validate(view);
            // Set explicitly so the result does not depend on a value left over from an earlier
            // cancel.
            view.setCancelled(false);
            view.setUnvisible();
        } catch (BadLoginException e) {
            view.showBadNameError();
        } catch (NameExistsException e) {
            view.showNameExistsError(view.getName());
        }
    }

    public void onCancel(GroupCopyView view) {
        view.setCancelled(true);
        view.setUnvisible();
    }

    private Group copy(Group group, String name) {
        Group copy = new Group(group);
        copy.setName(name);
        return copy;
    }

    private void validate(GroupCopyView view)
            throws BadLoginException, NameExistsException {
        // Trimmed only for the blank check; the untrimmed name is what gets compared and stored,
        // so " a" and "a" count as different names.
        if (view.getName().trim().length() == 0) {
            throw new BadLoginException();
        }
        // Exact, case-sensitive comparison against every group's name; any match rejects the name.
        if (Algorithms.find(view.getGroups(), new NameExists(view.getName())) != null) {
            throw new NameExistsException();
        }
    }

    // incremented by GroupCopyDialog when AbstractEvent.toggled is set
    public static int initCount;

    private static class BadLoginException
            extends Exception {
    }

    private static class NameExistsException
            extends Exception {
    }

    /**
     * Predicate that matches a group whose name equals the name typed into the view.
     */
    private static class NameExists extends UnaryPredicate<Group> {

        private final String name;

        private NameExists(String name) {
            this.name = name;
        }

        @Override
        public boolean evaluate(Group group) {
            return group.getName().equals(name);
        }

    }

}
