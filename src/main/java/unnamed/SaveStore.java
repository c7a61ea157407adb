/*
 * Keeps game progress in the RMS store "tfsave". Record 1 holds an int marker followed by the save
 * fields, and record 2 holds dialogue bytes. The constructor makes sure both records exist,
 * hasSave reads only the marker, and clearData sets the marker back to -1. saveGame and loadGame
 * write and read one field sequence, so a field added to one must go in the other at the same
 * position. initScriptStore works on a separate store, "tf_script".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import main.GameCanvas;

// 存档管理类，使用 J2ME 的 RMS 持久化游戏数据
public final class SaveStore {
    /**
     * Shared by every method; each method that opens a store reassigns it.
     */
    private RecordStore store;
    private String storeName = "tfsave";
    /**
     * loadGame fills this in saveGame's write order: level, previousLevel, hp, maxHp, mp, maxMp, attack,
     * defense, energy.
     */
    public int[] saveData = new int[9];

    public SaveStore() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // A new store gets record 1 holding only the NO_SAVE marker, so hasSave reports no
            // save.
            if (store.getNumRecords() == 0) {
                initSaveRecord();
            }
            // Record 2 is added only when exactly one record exists; with two or more, the store
            // is left as it is.
            if(store.getNumRecords()!=1) return;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			try {
                // 9999 zero bytes make record 2 exist, since saveDialogue uses setRecord, which
                // needs an existing record.
                byte[] data = new byte[9999];
                out.write(data);
				data = bytes.toByteArray();
                store.addRecord(data, 0, data.length);
				out.close();
                bytes.close();
            } catch (Exception e) {
                System.out.println("RMS init Err");
            } finally {
                try {
                    out.close();
                    bytes.close();
                } catch (IOException e) {
                }
            }
        } catch (RecordStoreException e) {
        }
    }

    // 初始化存档记录
    public final void initSaveRecord() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The first int of record 1 is the save marker: -1 here, and 0 once saveGame has run.
            out.writeInt(NO_SAVE);
			byte[] data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);
            out.close();
            bytes.close();
        } catch (Exception e) {
            System.out.println("RMS init Err");
        } finally {
            try {
                out.close();
                bytes.close();
            } catch (IOException e) {
            }
        }
    }

    private static final int NO_SAVE = -1;
	
    // 初始化脚本存储
    public final void initScriptStore() {
        try {
            store = RecordStore.openRecordStore("tf_script", true);
            // getNextRecordID is 1 only if no record was ever added, so a placeholder creates
            // record 1 before setRecord overwrites it.
            if(store.getNextRecordID()==1)
                store.addRecord(new byte[1], 0, 1);
            // Every call replaces record 1 with 99 zero flag bytes, so any earlier script flags
            // are cleared.
            byte[] flags = new byte[99];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = 0;
            }
            store.setRecord(1,flags, 0, flags.length);
            store.closeRecordStore();
        } catch (RecordStoreFullException e) {
            
        } catch (RecordStoreNotFoundException e2) {
            
        } catch (RecordStoreException e3) {
            
        }
        String ssss="INIT_Script_over";
    }
	
    // 加载游戏数据（按照特定顺序读取）
    public final void loadGame() {
        byte[] data = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            data = store.getRecord(1);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        }
        // If the store or record 1 can't be read, saveData and Config keep their current values.
        if (data == null) {
            return;
        }
		DataInputStream dis;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
		dis = new DataInputStream(bais);
        try {
            // Skips the marker int that hasSave checks.
            dis.readInt();
            for (int i = 0; i < saveData.length; i++) {
                saveData[i] = dis.readInt();
            }
            Config.progress = dis.readInt();
            Config.taskFlag = dis.readBoolean();
            // The slot count comes from the current array, not from the record, so
            // Config.potionCounts must be as long as when saved.
            for (int i = 0; i < Config.potionCounts.length; i++) {
                Config.potionCounts[i][0] = dis.readInt();
            }
            // The task count is read from the record, so tasks is rebuilt at the saved size.
            Config.tasks = new int[dis.readInt()][4];
            for (int i = 0; i < Config.tasks.length; i++) {
                Config.tasks[i][0] = dis.readInt();
                Config.tasks[i][1] = dis.readInt();
                Config.tasks[i][2] = dis.readInt();
                Config.tasks[i][3] = dis.readInt();
            }
            System.out.println("***游戏中数据读取完成**************");
            bais.close();
            bais.close();
        } catch (IOException e) {
            // An IOException, for example when record 1 holds only the 4-byte marker, stops
            // reading partway; fields read before it keep their new values.
            System.out.println("游戏数据读取出错**************");
        }
    }
	
    // 保存游戏数据（按照 loadGame 的读取顺序写入）
    public final void saveGame() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Marker 0 differs from NO_SAVE, so hasSave returns true after this record is written.
            out.writeInt(0);
            out.writeInt(MapRenderer.level);
            out.writeInt(MapRenderer.previousLevel);
            out.writeInt(GameCanvas.gameScreen.field.hero.energy);
            out.writeInt(GameCanvas.gameScreen.field.hero.maxEnergy);
            out.writeInt(GameCanvas.gameScreen.field.hero.rage);
            out.writeInt(GameCanvas.gameScreen.field.hero.maxRage);
            out.writeInt(GameCanvas.gameScreen.field.hero.attackPower);
            out.writeInt(GameCanvas.gameScreen.field.hero.shieldLevel);
            out.writeInt(ShopPanel.energy);
            out.writeInt(Config.progress);
            out.writeBoolean(Config.taskFlag);
            for (int i = 0; i < Config.potionCounts.length; i++) {
                out.writeInt(Config.potionCounts[i][0]);
            }
            out.writeInt(Config.tasks.length);
            for (int i = 0; i < Config.tasks.length; i++) {
                out.writeInt(Config.tasks[i][0]);
                out.writeInt(Config.tasks[i][1]);
                out.writeInt(Config.tasks[i][2]);
                out.writeInt(Config.tasks[i][3]);
            }
            byte[] data = bytes.toByteArray();
            // Writes through the store field as the last open left it, without reopening; errors
            // are only printed.
            store.setRecord(1, data, 0, data.length);
            System.out
                    .println("***游戏中数据存储完成**************");
        } catch (Exception e) {
            System.out.println("游戏数据存储出错**************");
        } finally {
            try {
                out.close();
                bytes.close();
            } catch (IOException e) {
            }
        }
    }
    
    // 保存对话框数据
    public final void saveDialogue(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The bytes pass through the stream unchanged before being written to record 2.
            out.write(data);
            data = bytes.toByteArray();
            store = RecordStore.openRecordStore(storeName, true);
            store.setRecord(2, data, 0, data.length);
            System.out
                    .println("***对话数据存储完成**************");
        } catch (Exception e) {
            System.out.println("游戏数据存储出错**************");
        } finally {
            try {
                out.close();
                bytes.close();
            } catch (IOException e) {
            }
        }
    }
	
    public final byte[] loadDialogue() {
        byte[] data = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            data = store.getRecord(2);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        }
        // null when the store or record 2 could not be read.
        return data;
    }

    // 清除存档：记录1写回 -1，hasSave 读作无存档
    public final void clearData() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // readInt reads these four bytes back as -1, the NO_SAVE value.
            byte[] data = { -1, -1, -1, -1 };
            store.setRecord(1, data, 0, data.length);
        } catch (RecordStoreException e) {
        }
    }

    // 检查是否有存档（初始值为 -1 表示无存档）
    public final boolean hasSave() {
        ByteArrayInputStream bytesIn = null;
        DataInputStream dataIn = null;
		// If any read fails it stays NO_SAVE, so hasSave returns false.
		int marker=NO_SAVE;
        try {
            store = RecordStore.openRecordStore(storeName, true);
			byte[] data = store.getRecord(1);
            bytesIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(bytesIn);
			marker=dataIn.readInt();
			bytesIn.close();
            dataIn.close();
        } catch (Exception e) {
            System.out.println("File is Err");
        }
        // Any marker other than -1, such as the 0 that saveGame writes, counts as a save.
        if(marker==NO_SAVE) return false;
        else return true;
    }
	
}
