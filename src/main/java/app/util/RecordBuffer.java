/*
 * Singleton queue of id and time records that drain hands out in batches of at most twenty, oldest
 * first.
 */
package app.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecordBuffer {

    private static RecordBuffer instance;
    private LinkedList<Record> records;

    private int MAX_BATCH = 20;

    public class Record {
        public long id;
        public long utime;
    }

    private RecordBuffer() {
        records = new LinkedList<RecordBuffer.Record>();
    }

    public static RecordBuffer getInstance() {
        if (instance == null) {
            synchronized (RecordBuffer.class) {
                if (instance == null) {
                    instance = new RecordBuffer();
                }
            }
        }
        return instance;
    }

    public void addRecord(long id, long utime) {
        Record record = new Record();
        record.id = id;
        record.utime = utime;
        records.add(record);
    }

    public List<Record> drain() {
        List<Record> list = new ArrayList<RecordBuffer.Record>();
        // A larger queue gives up its twenty oldest records and keeps the rest: with 25 queued, 20
        // are returned and 5 remain. With 20 or fewer, all are returned and the queue is emptied.
        if (records.size() > MAX_BATCH) {
            for (int i = 0; i < MAX_BATCH; i++) {
                Record node = records.remove();
                list.add(node);
            }
        } else {
            list = new ArrayList<RecordBuffer.Record>(records);
            records.clear();
        }
        return list;
    }
}
