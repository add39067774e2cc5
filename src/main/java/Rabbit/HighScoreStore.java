/*
 * Keeps a high-score table of eight score/label pairs in a device record store, where each record
 * holds an int score followed by a UTF label. The constructor opens or creates the store and seeds
 * it with eight placeholder entries when it is empty. Once eight or more records exist, saveEntry
 * deletes the lowest-scoring record, which findExtremeRecord finds by walking the shared live
 * enumeration; appendEntry adds records without deleting any. loadEntries copies the records into
 * the scores and labels arrays, then sortDescending orders them highest first.
 */
package Rabbit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreStore implements RecordFilter, RecordComparator
{

private RecordStore store = null;

/**
 * Created with keepUpdated true in the constructor, so it reflects later adds and deletes;
 * findExtremeRecord resets it before each walk.
 */
protected RecordEnumeration enumeration = null;

    		public static String saveName = null;
    		/**
    		 * Sets both array sizes and the record count at which saveEntry starts evicting.
    		 */
    		int capacity = 8;
    		int scores[] = new int[capacity];
    		String labels[] = new String[capacity];
    		int limit = 300;
    		int count = 0; // entries read by the last loadEntries()
 
    		public HighScoreStore()
    		{
    			try
    			{
    				// The second argument creates the store if it does not exist yet.
    				store = RecordStore.openRecordStore("ra60save", true);
    				enumeration = store.enumerateRecords(null,null,true);
    				// Placeholder rows with score 0; saveAll writes them only when the store holds
    				// no records, so later runs keep their saved scores.
    				scores[0] = 0;labels[0] = "------";
    				scores[1] = 0;labels[1] = "------";	
    				scores[2] = 0;labels[2] = "------";	
    				scores[3] = 0;labels[3] = "------";
    				scores[4] = 0;labels[4] = "------";	
    				scores[5] = 0;labels[5] = "------";
    				scores[6] = 0;labels[6] = "------";	
    				scores[7] = 0;labels[7] = "------";
    				if (!hasRecords()) saveAll();
    			}
    			catch(RecordStoreException ex)
    			{
    				ex.printStackTrace();
    			}
    		}

    		public int compare(byte data1[], byte data2[])
    		{
    			return 1;
    		}

    		public boolean matches(byte data[])
    				throws IllegalArgumentException
    		{
    			return true;
    		}

    		// Stores an entry; when the store is full, the lowest-scoring record is removed first.
    		public void saveEntry(int score, String label)
    		{
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			DataOutputStream out = new DataOutputStream(baos);
    			try
    			{
    				// The layout is an int, then a modified-UTF string; loadEntries and
    				// findExtremeRecord read fields back in this order.
    				out.writeInt(score);
    				out.writeUTF(label);
    			}
    			catch(IOException e)
    			{
    				System.out.println(e);
    				e.printStackTrace();
    			}
    			byte b[] = baos.toByteArray();
    			try
    			{
    				
    				// Eviction starts at eight or more records: with 8 stored, 8 > 7 deletes the
    				// lowest, so the add leaves the count at 8.
    				if (store.getNumRecords()>capacity-1)
    				{
    					deleteRecord(findExtremeRecord(1));
    					
    				}
    				
    				store.addRecord(b, 0, b.length);
    			}
    			catch(RecordStoreException ex)
    			{
    				System.out.println(ex);
    				ex.printStackTrace();
    			}
    		}

    		
    		/**
    		 * Writes the same record layout as saveEntry but never evicts, so the store can grow
    		 * past capacity.
    		 */
    		public void appendEntry(int score, String label)
    		{
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			DataOutputStream out = new DataOutputStream(baos);
    			try
    			{
    				out.writeInt(score);
    				out.writeUTF(label);
    			}
    			catch(IOException e)
    			{
    				System.out.println(e);
    				e.printStackTrace();
    			}
    			byte b[] = baos.toByteArray();
    			try
    			{
    				store.addRecord(b, 0, b.length);
    			}
    			catch(RecordStoreException ex)
    			{
    				System.out.println(ex);
    				ex.printStackTrace();
    			}
    		}
    		
    		
    		public boolean hasRecords()
    		{
    			int recCount = 0;

    			try
    			{
    				// Counts records one by one; the method returns only whether the count is
    				// above zero.
    				RecordEnumeration re =	store.enumerateRecords(null,this,false); 
    				re.reset();
    				while (re.hasNextElement())
    				{
    					re.nextRecordId();
    				    recCount++;
    				}
    			 			
    			}
    			catch(RecordStoreException ex)
    			{
    				System.out.println(ex);
    				ex.printStackTrace();
    			}
    			return recCount>0;
    		}
    		
    		public void saveAll()
    		{
    			// Each write goes through saveEntry, so it evicts the lowest record whenever the
    			// store already holds eight.
    			for (int i=0;i<capacity;i++) {
    				
    				saveEntry(scores[i],labels[i]);
    				
    			}
    		}

    		public void deleteRecord(int id)
    		{
    			try
    			{
    				store.deleteRecord(id);
    			}
    			catch(RecordStoreException ex)
    			{
    				ex.printStackTrace();
    			}
    		}

    		public void sortDescending()
    		{
    			// Bubble sort over all capacity slots, highest score first, with labels moving
    			// alongside their scores; equal scores are never swapped, so their order is kept.
    			// For example, scores 5, 9 become 9, 5.
    			for (int j = 0; j < capacity - 1; j++)
    			{
    				for (int i = 0; i < capacity - 1 - j; i++)
    				{
    					if (scores[i] < scores[i + 1])
    					{
    						int tmpint = scores[i];
    						String tmpstr = labels[i];
    						scores[i] = scores[i + 1];
    						labels[i] = labels[i + 1];
    						scores[i + 1] = tmpint;
    						labels[i + 1] = tmpstr;
    					}
    				}
    			}
    		}
    		
    		
    		// Deletes the records with ids 12 and 13.
    		public void trimRecords()
    		{
    			try
    			{
    				// Both deletes share one try, so if id 12 is missing, the exception skips id
    				// 13.
    				for (int i=12;i<14;i++)
    				{
    				store.deleteRecord(i);
    				}
    			}
    			catch(RecordStoreException ex)
    			{
    				System.out.println(ex);
    				ex.printStackTrace();
    			}

    		}
    		
    		
    		public void loadEntries()
    		{
    			try
    			{
    				System.out.println("testt1");
    				// No comparator is given, so record order is unspecified; sortDescending at
    				// the end puts the arrays in score order.
    				RecordEnumeration re =	store.enumerateRecords(null,null,false); 
   				System.out.println("testt2");
    				int i=0;
    				// Walks the enumeration forwards from its start; i counts records read, so more
    				// than capacity records would run past the arrays.
    				while (re.hasNextElement())
    				{
    				System.out.println(i);
    				int rid	=	re.nextRecordId();
    				ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(rid));
    				DataInputStream in = new DataInputStream(bais);
    				try
    				{
    					int score = in.readInt();
    					String label = in.readUTF();
    					scores[i] = score; labels[i] = label;
    				}
    				catch(EOFException e)
    				{
    					// A record too short to decode leaves its slot unchanged, but i still
    					// advances.
    					System.out.println(e);
    					e.printStackTrace();
    				}
    				i++;
    				}
    				// Set only when the walk finishes without a store or IO exception.
    				count = i;
    			}
    			catch(RecordStoreException ex)
    			{
    				System.out.println(ex);
    				ex.printStackTrace();
    			}
    			catch(IOException e)
    			{
    				System.out.println(e);
    				e.printStackTrace();
    			}		
    			// Sorts all eight slots, so slots past count keep whatever values they held
    			// before.
    			sortDescending();
    		}					
    		

    		// Returns the id of the highest-scoring record (criteria 0) or the lowest-scoring one (criteria 1).
    		public int findExtremeRecord(int criteria)
    		{
    			// Stays 0 when nothing qualifies, which is not a record id, since the store
    			// numbers records from 1.
    			int res = 0;
    			int foundScore = 0;
    			if (criteria==0)
    			{
    				foundScore	=	0;
    			}
    			else
    			{
    				foundScore=99999999;
    			}
    			try
    			{
    				enumeration.reset();
    				while (enumeration.hasNextElement())
    				{
    					int nextId = enumeration.nextRecordId();
    					ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(nextId));
    					DataInputStream in = new DataInputStream(bais);
    					try
    					{
    						int score = in.readInt();
    						in.readUTF();
    						if (criteria==1)
    						{
    							// Uses >=, so on equal lowest scores the last record walked wins;
    							// for example, scores 3, 1, 1 give the id of the second 1.
    							if (foundScore>=score) {foundScore=score;res=nextId;}
    						}
    						else
    						{
    							// Uses strict <, so on a tie the first record walked is kept; any
    							// criteria other than 0 or 1 never matches and returns 0.
    							if ((criteria==0)&&(foundScore<score)) {foundScore=score;res=nextId;}
    					
        					}
    					}
    					catch(EOFException e)
    					{
    						System.out.println(e);
    						e.printStackTrace();
    					}
    				}
    			}
    			catch(RecordStoreException ex)
    			{
    				ex.printStackTrace();
    			}
    			catch(IOException ex)
    			{
    				ex.printStackTrace();
    			}
    			return res;
    		}
    						

    	}
