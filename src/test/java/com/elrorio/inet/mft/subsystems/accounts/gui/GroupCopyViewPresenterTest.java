package com.elrorio.inet.mft.subsystems.accounts.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.elrorio.inet.vfs.Group;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Copying a group asks for a new name and refuses an empty or taken one. */
public class GroupCopyViewPresenterTest {

    /** A view the test answers for: each submit tries the next name. */
    private static class View implements GroupCopyView {
        final List<String> shown = new ArrayList<String>();
        final String[] names;
        int next;
        String name;
        boolean cancelled = true;
        Group[] groups;

        View(String... names) {
            this.names = names;
        }

        public void setVisible(Listener listener) {
            while (cancelled && next < names.length) {
                name = names[next++];
                listener.onSubmit(this);
            }
        }

        public void setUnvisible() {
            shown.add("closed");
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public Group[] getGroups() {
            return groups;
        }

        public void setGroups(Group[] groups) {
            this.groups = groups;
        }

        public void showBadNameError() {
            shown.add("bad name");
        }

        public void showNameExistsError(String name) {
            shown.add("exists " + name);
        }
    }

    @Test
    public void emptyAndTakenNamesAreRefusedThenTheCopyGetsTheNewName() throws Exception {
        Group staff = new Group("staff", new com.elrorio.inet.vfs.VirtualFileDescriptor[0]);
        View view = new View("  ", "staff", "guests");

        Group copy = new GroupCopyViewPresenter(view).copy(staff, new Group[] {staff});

        assertEquals("[bad name, exists staff, closed]", view.shown.toString());
        assertEquals("guests", copy.getName());
        assertNotSame(staff, copy);
    }
}
