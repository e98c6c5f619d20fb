/*
 * Maps notes, each a date and a text, to rows of the note table and back. It adds no queries of
 * its own, overriding only the table, column and date-column getters plus a row reader and a value
 * writer.
 */
package com.selvator.period.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvator.period.db.model.Note;
import com.selvator.period.db.schema.NoteSchema;
import com.selvator.period.utils.DateUtils;

public final class NoteDao extends DateBasedDao<Note> {

    private String tableName = NoteSchema.INSTANCE.getTableName();
    private String[] columns = NoteSchema.INSTANCE.getColumns();
    private String dateColumn = NoteSchema.INSTANCE.getDateColumn();

    @Override
    public Note fromCursor(Cursor cursor) {
        return readNote(cursor);
    }

    @Override
    public String getTableName() {
        return this.tableName;
    }

    @Override
    public String[] getColumns() {
        return this.columns;
    }

    @Override
    public String getDateColumn() {
        return this.dateColumn;
    }

    /**
     * Reads the row at the cursor's current position, and a NULL text column becomes a null text.
     */
    protected Note readNote(Cursor cursor) {
        // Every field of the new note is then overwritten from the cursor.
        Note note = new Note();
        note.setId(cursor.getString(cursor.getColumnIndexOrThrow(BaseDao.Companion.getIdColumnName())));

        note.setDate(DateUtils.INSTANCE.parse(cursor.getString(cursor.getColumnIndexOrThrow(NoteSchema.INSTANCE.getDateColumn()))));
        note.setText(cursor.getString(cursor.getColumnIndexOrThrow(NoteSchema.INSTANCE.getTextColumn())));
        return note;
    }

    /**
     * The date is written through DateUtils.format so that readNote's parse restores it, and the
     * id is included as it stands.
     */
    protected ContentValues toValues(Note record) {
        ContentValues values = new ContentValues();
        values.put(BaseDao.Companion.getIdColumnName(), record.getId());
        values.put(NoteSchema.INSTANCE.getDateColumn(), DateUtils.INSTANCE.format(record.getDate()));
        values.put(NoteSchema.INSTANCE.getTextColumn(), record.getText());
        return values;

    }

}
