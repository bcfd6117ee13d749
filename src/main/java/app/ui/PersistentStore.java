package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * One record holds text written with writeUTF, then whatever writeData writes; only the first
 * record of the store is used.
 */
public abstract class PersistentStore {
	public String text = "";
	public LocaleBundle bundle;
	private byte[] bytes;
	private RecordStore recordStore;
	/**
	 * Static, so changing it switches the store for every instance.
	 */
	public static String storeName = "PersistentData";
	
	public PersistentStore(LocaleBundle iBundle){
		bundle = iBundle;
	}

	public final synchronized void load() {
		boolean foundNonEmptyRecord = false;
		// Defaults are set first, so a restore that stops early leaves the remaining fields at
		// their defaults.
		reset();
		try {
			
			//open record store
			recordStore = RecordStore.openRecordStore(storeName, false);
			//get first record if it exists and use this for initialisation
			RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
			if (recordEnumeration.hasNextElement()) {
				int recordId = recordEnumeration.nextRecordId();
				bytes = recordStore.getRecord(recordId);
				//load record
				restore(bytes);
				foundNonEmptyRecord = true;
			}
			// An empty store is filled with the defaults.
			if (foundNonEmptyRecord == false) {
				save();
			}
		} catch (RecordStoreNotFoundException e) {
			//store MAY NOT EXIST; if not create this record
			save();
		} catch (Exception e) {
			// Any other failure falls back to defaults without writing.
			reset();
		}
	}

	/*
	* writes the persistent data to the rms.
	* no exceptions are thrown during save.
	*/
	public final synchronized void save() {
		boolean saveToStoreIsOk = true;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF(text == null ? "" : text);
			writeData(dos);
		} catch (Exception e) {
			// If serialisation fails, nothing is written to the store.
			saveToStoreIsOk = false;
		}
		if (saveToStoreIsOk) {
			//OK, we are ready; now save to store
			bytes = baos.toByteArray();
			try {
				// Closes a store left open before reopening it with create set to true.
				if (recordStore != null) {
					try {
						recordStore.closeRecordStore();
					} catch (Exception ex) {}
				}
				recordStore = RecordStore.openRecordStore(storeName, true);
				//append data to rms, if store is empty; else overwrites
				RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
				// The first record is overwritten in place, so the store never holds more than one
				// record written here.
				if (recordEnumeration.hasNextElement()) {
					int recordId = recordEnumeration.nextRecordId();
					recordStore.setRecord(recordId, bytes, 0, bytes.length);
				} else {
					recordStore.addRecord(bytes, 0, bytes.length);
				}
			} catch (RecordStoreException rse) {
				System.out.println("failed to write persistent data to rms:" + rse);
			} catch (Exception e) {
				System.out.println("Caught exception for persistent data" + e);
			}
		}
		try{dos.close();}catch (Exception im){}
		try{baos.close();}catch (Exception im){}
		// The store is always closed and released after a save.
		try{recordStore.closeRecordStore();}catch (Exception im){}
		recordStore = null;
	}
	/**
	 * sets data in derived class
	 * @param dataInputStream contains persistent data
	 * @throws Exception
	 */
	public abstract void readData(DataInputStream dataInputStream) throws Exception;

	/**
	 * reads data from derived class
	 * @param dataOutputStream contains data for persistence
	 * @throws Exception
	 */
	public abstract void writeData(DataOutputStream dataOutputStream) throws Exception;

	/*
	* default implementation of reset
	*/
	public void reset() {
		text = "";
	}

	private void restore(byte[] bytes) {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// Must read in the order save writes: text first, then the subclass data.
			text = dis.readUTF();
			readData(dis);
		} catch (Exception e) {
			System.out.println("Failed to initialise persistent data from rms:" + e);
		}
		try{dis.close();}catch (Exception im){}
		try{bais.close();}catch (Exception im){}
		try{recordStore.closeRecordStore();}catch (Exception im){}
		recordStore = null;
	}
}
