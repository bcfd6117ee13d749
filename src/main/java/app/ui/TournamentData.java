/*
 * Keeps tournament state that PersistentStore saves and loads. The state is four group tables of
 * TextSlots, each with a header row and four team rows of text, label and hint, plus a team array.
 * reset fills in the defaults from the bundle and fixed team names. readData and writeData must
 * keep the same order: two booleans, a group count, 15 strings per group, a team count, then two
 * strings and an int per team.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TournamentData extends PersistentStore {
	public TextSlots[] groups;
	public Team[] teams;
	private boolean active = true;
	public boolean enabled = true;
	/**
	 * Only readData sets this, so it stays 0 until a stored record with teams has been read.
	 */
	private byte teamCount = 0;
	
	public TournamentData(LocaleBundle iBundle) {
		super(iBundle);
		// storeName is static, so this changes the store name for every PersistentStore from here
		// on.
		storeName = "EM2008CT";
	}

	public final void setGroup(TextSlots iGroup){
		if (iGroup != null){
			// Takes the group from the last char of slot 0's text: "Gruppe C" gives 'C' - 'A' =
			// 2; lowercase "c" gives 34, and minus 'a' - 'A' gives 2.
			int position = iGroup.getText(0).charAt(iGroup.getText(0).length()-1) - 'A';
			if (position > 3) 
				position -= 'a' - 'A';
			if (position < 0 || position > 3)
				return;
			// writeUTF cannot take null, so filling all five slots with empty strings keeps
			// writeData from failing on this group.
			for(byte i=0;i<5;i++){
				if (iGroup.getText(i) == null)
					iGroup.setText(i, "");
				if (iGroup.getLabel(i) == null)
					iGroup.setLabel(i, "");
				if (iGroup.getHint(i) == null)
					iGroup.setHint(i, "");		
			}
			// The passed object replaces the previous group outright instead of being copied into
			// it.
			groups[position] = iGroup;		
		}
	}
	/**
	 * groups and teams must already be allocated, which load does by calling reset first. Any read
	 * error is swallowed, so a short record leaves the fields read so far in place and the rest as
	 * reset left them.
	 */
	public final void readData(DataInputStream dataInputStream) throws Exception {
		try {
			enabled = dataInputStream.readBoolean();
			active = dataInputStream.readBoolean();
			String[] record = new String[3];
			
			//groups
			byte count = dataInputStream.readByte();
			// A stored count above 4 overruns groups; the resulting exception ends reading
			// silently.
			for(byte i=0;i<count;i++){
				//initialize group
				record[0]= dataInputStream.readUTF();
				record[1]= dataInputStream.readUTF();
				record[2]= dataInputStream.readUTF();
				// The header row either creates the group or overwrites entry 0 of the existing
				// one; rows 1 to 4 follow.
				if(groups[i]==null)
	            {
					groups[i] = 
						new TextSlots(record[0],record[1],record[2]);
	            }
				else
				{
					groups[i].addEntry(0,record[0],record[1],record[2],true);
				}
				//initialize clubs
				for(byte j=0; j<4;j++){
					record[0]= dataInputStream.readUTF();
					record[1]= dataInputStream.readUTF();
					record[2]= dataInputStream.readUTF();
					groups[i].addEntry(j+1,record[0],record[1],record[2],true);	
				}
			}
			//teams
			teamCount = dataInputStream.readByte();
			int storedCount;
			// A teamCount above the array length (10 after reset) ends reading the same way.
			for(byte i=0;i<teamCount;i++){
				record[0]= dataInputStream.readUTF();
				record[1]= dataInputStream.readUTF();
				storedCount = dataInputStream.readInt();
				teams[i] = new Team(record[0],record[1],storedCount);
			}
		} catch (Exception e) {
		}
	}

	public final void writeData(DataOutputStream dataOutputStream) throws Exception {
		try {
			dataOutputStream.writeBoolean(enabled);
			dataOutputStream.writeBoolean(active);
			//write tables
			dataOutputStream.writeByte((byte)groups.length);
			for(byte i=0;i<groups.length;i++){
				// A missing group still writes 15 empty strings, five rows of three, so the record
				// layout stays aligned for readData.
				if (groups[i] == null)
					for(byte k=0;k<15;k++)
						dataOutputStream.writeUTF("");
				else
					for(byte j=0;j<5;j++){
						dataOutputStream.writeUTF(groups[i].getText(j));
						// A null label is stored as "0:0", the same starting score reset gives
						// each team row.
						dataOutputStream.writeUTF(groups[i].getLabel(j)==null ? "0:0" : groups[i].getLabel(j));
						dataOutputStream.writeUTF(groups[i].getHint(j));
					}
			}
			//team data
			dataOutputStream.writeByte(teamCount);
			for(byte k=0;k<teamCount;k++){
				dataOutputStream.writeUTF(teams[k].code);
				dataOutputStream.writeUTF(teams[k].name);
				dataOutputStream.writeInt(teams[k].count);
			}
		} catch (Exception e) {
			// save writes nothing when the data cannot be written whole
			throw e;
		}
	}
	/*
	 * creates the group tables if missing and fills them
	 * with the default entries
	 */
	public final void reset() {
		super.reset();
		// The arrays are allocated only once, so later resets rewrite the existing TextSlots in
		// place.
		if(groups == null)
			groups = new TextSlots[4];
		if(teams == null)
			teams = new Team[10];
		//a
		if (groups[0] == null){
			groups[0] = new TextSlots(bundle.getString("matches.groups.a"),bundle.getString("event.goals"),bundle.getString("table.points")); 
		}else{
            groups[0].addEntry(0,bundle.getString("matches.groups.a"),bundle.getString("event.goals"),bundle.getString("table.points"),true);
		}
		// Each team row starts with label "0:0" and hint "0"; the same pattern repeats for the
		// other three groups.
		groups[0].addEntry(1,"Schweiz","0:0","0",true);
		groups[0].addEntry(2,"Tschechien","0:0","0",true);
		groups[0].addEntry(3,"Portugal","0:0","0",true);
		groups[0].addEntry(4,"Türkei","0:0","0",true);
		//b
		if (groups[1] == null){
			groups[1] = new TextSlots(bundle.getString("matches.groups.b"),bundle.getString("event.goals"),bundle.getString("table.points")); 
		}else{
            groups[1].addEntry(0,bundle.getString("matches.groups.b"),bundle.getString("event.goals"),bundle.getString("table.points"),true);
		}
		groups[1].addEntry(1,"Österreich","0:0","0",true);
		groups[1].addEntry(2,"Kroatien","0:0","0",true);
		groups[1].addEntry(3,"Deutschland","0:0","0",true);
		groups[1].addEntry(4,"Polen","0:0","0",true);
		//c
		if (groups[2] == null){
			groups[2] = new TextSlots(bundle.getString("matches.groups.c"),bundle.getString("event.goals"),bundle.getString("table.points")); 
		}else{
            groups[2].addEntry(0,bundle.getString("matches.groups.c"),bundle.getString("event.goals"),bundle.getString("table.points"),true);
		}
		groups[2].addEntry(1,"Rumänien","0:0","0",true);
		groups[2].addEntry(2,"Frankreich","0:0","0",true);
		groups[2].addEntry(3,"Niederlande","0:0","0",true);
		groups[2].addEntry(4,"Italien","0:0","0",true);
		//d
		if (groups[3] == null){
			groups[3] = new TextSlots(bundle.getString("matches.groups.d"),bundle.getString("event.goals"),bundle.getString("table.points")); 
		}else{
            groups[3].addEntry(0,bundle.getString("matches.groups.d"),bundle.getString("event.goals"),bundle.getString("table.points"),true);
		}
		groups[3].addEntry(1,"Spanien","0:0","0",true);
		groups[3].addEntry(2,"Russland","0:0","0",true);
		groups[3].addEntry(3,"Griechenland","0:0","0",true);
		groups[3].addEntry(4,"Schweden","0:0","0",true);
	}
}
