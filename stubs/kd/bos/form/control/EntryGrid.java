// Host platform stand-in (kd.bos): the grid of an entry; selectRows() plays a user's selection.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class EntryGrid extends Control {

    private int[] selectedRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public EntryState getEntryState() {
        return new EntryState(selectedRows.clone());
    }

    public void selectRows(int... rows) {
        selectedRows = rows.clone();
    }

    public static class EntryState {

        private final int[] selectedRows;

        EntryState(int[] selectedRows) {
            this.selectedRows = selectedRows;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}
