/*
 * Stores FM radio presets as rows of the internal MediaStore audio table, tagged with
 * FM_MIME_TYPE, with the frequency written into DATA behind mDataPrefix and the RDS text into
 * COMPOSER. All reads go through getPresetCursor or the queryPreset overloads and pick columns by
 * the fixed PresetCols positions. Small pieces of state also live in plain files, each read
 * through readLine or readLineEx as a single first line: the now-playing preset, the audio output
 * path, band, RDS, RSSI threshold and headset name and state. getNowPlaying first parses the
 * now-playing file and then refreshes the result from the database through updatePreset.
 * HeadSetPlugged and FMDef.BAND are static caches that the methods here update.
 */
package com.htc.fm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class FMUtils{
	//-----------------------------------------------------------------------------
	// [TAG] Data members
	//-----------------------------------------------------------------------------
	private static final String TAG = "FMUtils";
	/**
	 * Path of the now-playing file: saveNowPlaying and clearNowPlaying overwrite it, and
	 * getNowPlaying reads only its first line.
	 */
	private static final String fileName = FMDef.PATH_NOWPLAYING;

	/**
	 * Put in front of the frequency in the DATA column, so frequency 10110 is stored as
	 * mDataPrefix + "10110"; toFreq(String) strips it again before parsing.
	 */
	public static final String mDataPrefix = "htcfm://";
	/**
	 * Every preset query, insert and delete filters on or writes this type, which keeps preset
	 * rows apart from ordinary audio rows in the same table.
	 */
	public static final String FM_MIME_TYPE = "application/fm";
	
    /**
     * Column order is fixed. RowIdIndex, FreqIndex, TitleIndex and RdsIndex depend on it. Frequency lives in DATA and RDS text in
     * COMPOSER.
     */
    public static final String[] PresetCols = new String[] {
						 /*0*/    MediaStore.Audio.Media._ID,
						 /*1*/    MediaStore.Audio.Media.DATA,
						 /*2*/    MediaStore.Audio.Media.TITLE,
						 /*3*/    MediaStore.Audio.Media.COMPOSER,
						/*4*/	 MediaStore.Audio.Media.IS_MUSIC,
						 /*5*/    MediaStore.Audio.Media.MIME_TYPE
    };

    /**
     * These four positions must match the order of PresetCols; if the array is reordered without
     * them, every reader picks the wrong column.
     */
    public static int RowIdIndex(){/*returns 0*/ return 0;}
    public static int FreqIndex(){/*returns 1*/ return 1;}
    public static int TitleIndex(){/*returns 2*/ return 2;}
    public static int RdsIndex(){/*returns 3*/ return 3;}

    // [FMRadio][FMUtils][FMTuner] Row id of the first preset
    public static int FirstPresetId = -1;

    // [FMRadio][FMUtils][FMTuner] Headset Plugged Flag
	public static boolean HeadSetPlugged = false;
    	
	//-----------------------------------------------------------------------------
	// [TAG] FMUtils - Create a list of presets
	//-----------------------------------------------------------------------------    
	public static ArrayList<Preset> getPresetList(Context cxt){
		// Returns null when the context is null or the query fails, and an empty list when no
		// preset rows exist; otherwise it returns one Preset per row in ascending _ID order.
		ArrayList<Preset> presetVec = null;
	        Cursor c = getPresetCursor(cxt, -1);
	        if(c == null) return null;

	        FMLog.d(TAG,"[FMUtils] getPresetList() - start");
		
		presetVec = new ArrayList<Preset>();
		
		int nPreset = 0;
		while(c.moveToNext()){
			nPreset++;
			Preset preset = new Preset();

			FMLog.d(TAG,preset.toString());
			
			// id is the 1-based position in the cursor, not the database id, so the third row gets
			// id 3 whatever its _ID is.
			preset.id = nPreset;

			preset.rowId = c.getInt(RowIdIndex());
			
			// If DATA is not a number once the prefix is stripped, the NumberFormatException from
			// parseInt leaves this method.
			preset.freq = Integer.parseInt(toFreq(c.getString(FreqIndex())));
				
			preset.title = c.getString(TitleIndex());
			preset.rds = c.getString(RdsIndex());

			presetVec.add(preset);
		}

		if(c != null) c.close();

		FMLog.d(TAG, "[FMUtils] getPresetList() "+nPreset+" presets - end");
				
	    return presetVec;
	}
	
	/**
	 * Returns null for null input and the input unchanged when the prefix is absent; otherwise
	 * every occurrence of the prefix is removed, so mDataPrefix + "9950" becomes "9950".
	 */
	public static String toFreq(String preFreq) {
		String freq = preFreq;
		if (freq == null)
			return null;
		String str = null;
		int index = freq.indexOf(mDataPrefix);
		if (index != -1) {
			str = freq.replaceAll(mDataPrefix, "");
			return str;
		} else
			return preFreq;
	}
  
	/**
	 * Integer.parseInt(null) also throws NumberFormatException, so both null and non-numeric input
	 * give defaultval; for example ("abc", 8750) returns 8750.
	 */
	public static int toFreq(String freq,int defaultval) {
		int freq_int=defaultval;
		try{
		 freq_int = Integer.parseInt(freq);
		}
		catch(NumberFormatException e)
		{
		}
		return freq_int;
	} 
	
	/**
	 * A rowId of -1 selects every FM preset, and any other value selects the single row with that
	 * _ID; the rows come in ascending _ID order, and the method returns null when the context is
	 * null or the query fails.
	 */
	public static Cursor getPresetCursor(Context cxt, int rowId) {
			
			if(cxt == null) return null;

      		StringBuilder where = new StringBuilder();

                if (rowId == -1){ 
      		     where.append(MediaStore.Audio.Media.MIME_TYPE + " == '"+ FM_MIME_TYPE +"'");
                }        
                else{
                     where.append(MediaStore.Audio.Media._ID+" == '"+rowId+"'");
                }        
            
      		String selection = where.toString();
		
            // All preset reads, writes and deletes in this class use the "internal" volume, so
            // callers must not look for presets on external storage.
            Uri query_uri = MediaStore.Audio.Media.getContentUri("internal");

            String orderBy = MediaStore.Audio.Media._ID+" ASC";

	    	Cursor cursor = queryPreset(cxt, query_uri,PresetCols,
                selection,
                null,
                orderBy);

   		    return cursor;
	}



	/*
		Query the preset cursor
		null when failed

	*/		
    public static Cursor queryPreset(Context context, Uri uri, String[] projection,String selection, String[] selectionArgs, String sortOrder) {
        // Returns null when there is no resolver or the provider throws
        // UnsupportedOperationException; any other exception reaches the caller.
        Cursor c = null; 
        try {
              ContentResolver resolver = context.getContentResolver();
              if (resolver == null)
                  return null;
              c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch(UnsupportedOperationException ex) {
                  ex.printStackTrace();
        }

        return c;
    }
    
	//-----------------------------------------------------------------------------
	// [TAG] FMUtils - Save a preset into database
	//-----------------------------------------------------------------------------
	/*
	 * @param provider media provider to write to
	 * @param preset preset.rowId is -1 to insert a row, otherwise the id of the row to update
	 * @return id, return "-1" if fail, otherwise succeed, return RowId
	 */	
	public static int savePresetToDB(IContentProvider provider, Preset preset) throws RemoteException {
		if(preset==null) return -1;
	
		Uri uri = null;
		ContentValues values = null;
		Uri urlReturn = null;

		// [FMUtils] Save into internal audio table
		uri = MediaStore.Audio.Media.getContentUri("internal");
		
		// The same column layout is used for inserts and updates, so an update also replaces
		// DATE_ADDED and SIZE.
		values = toContentValues(false, preset.freq, preset.title, preset.rds);

		// On insert, the id comes from the Uri the provider returns; a null Uri gives -1.
		if (preset.rowId == -1) {/* New preset */
		    urlReturn = provider.insert("com.htc.fm", uri, values);
		} else {/* Update */
			// On update, the Uri is built locally, so the method returns preset.rowId whether or
			// not the update changed any row.
			urlReturn = ContentUris.withAppendedId(uri, preset.rowId);
			provider.update("com.htc.fm", urlReturn, values, null, null);
		}
		
		return (urlReturn == null) ? -1 : (int)ContentUris.parseId(urlReturn);
	}

    /**
     * Builds the columns of one preset: for freq 10110 and rds "ABC", DATA becomes mDataPrefix +
     * "10110", SIZE becomes 10110, COMPOSER becomes "ABC" and IS_MUSIC becomes -1.
     */
    private static ContentValues toContentValues(boolean isNowPlaying, long freq, String title, String rds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, mDataPrefix + String.valueOf(freq));
        values.put(MediaStore.Audio.Media.MIME_TYPE, FM_MIME_TYPE);
        values.put(MediaStore.Audio.Media.TITLE, title);
	
		// DATE_ADDED takes the current time in milliseconds from System.currentTimeMillis().
		values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());

	// Use freq as song size
		values.put(MediaStore.Audio.Media.SIZE, (int)freq);
		
		values.put(MediaStore.Audio.Media.COMPOSER, rds);
		values.put(MediaStore.Audio.Media.IS_MUSIC, -1);
	    
        return values;
   } 
	
	
	
	/*
		To clear all presets in database
	*/
	public static void clearAllPresets(Context cxt){
		// Logs its start and end at error level, even when nothing fails.
		FMLog.e(TAG,"[FMUtils] clearAllPresets() - start");
		
		if(cxt == null) return;

		Uri uri = null;

		uri = MediaStore.Audio.Media.getContentUri("internal");
		
		// Deletes every row with the FM MIME type, whatever its title or frequency; any exception
		// from the delete is caught and only printed.
		try {
	 		StringBuilder where = new StringBuilder();
     		where.append(MediaStore.Audio.Media.MIME_TYPE + " = '"+ FM_MIME_TYPE + "' ");
         	
         	cxt.getContentResolver().delete(uri, where.toString(),null);
		} catch(Exception e) {
		   e.printStackTrace();
		}	

		FMLog.e(TAG,"[FMUtils] clearAllPresets() - end");
	}
	
	//-----------------------------------------------------------------------------
	// [TAGS] FMUtils - Locate preset whether exists
	// Returns true if exists otherwise false.
	//-----------------------------------------------------------------------------
	public static boolean presetExists(Context cxt, int freq, String title) {
		
			// A row matches on the exact DATA string built from freq and on the title passed as a
			// bound argument; String.valueOf turns a null title into the text "null", which
			// matches only a stored title "null".
			String fullpathTemp = FMUtils.mDataPrefix+freq;

            StringBuilder where = new StringBuilder();
 			where.append(MediaStore.Audio.Media.MIME_TYPE + " = '"+ FM_MIME_TYPE + "' ");
 			where.append("and "+ MediaStore.Audio.Media.DATA + " = '"+fullpathTemp +"' ");
 			where.append("and " + MediaStore.Audio.Media.TITLE + " = ? ");

            String selection = where.toString();

            Uri query_uri = MediaStore.Audio.Media.getContentUri("internal");

	    	Cursor cursor = queryPreset(cxt, query_uri, PresetCols, 
                selection,
                new String[] { String.valueOf(title) },
                MediaStore.Audio.Media._ID);

   		    boolean ret = false;

   			// True as soon as at least one row matches, so duplicate presets still count as
   			// existing.
   			if(cursor != null && cursor.getCount()>0){
   				ret = true;
   			}	

   			if (cursor != null) cursor.close();

   			return ret;
	}
	
	/**
	 * Returns every preset stored at this frequency, which can be several rows with different
	 * titles; it returns an empty Vector, never null, when the query fails, and leaves each
	 * Preset's id field unset.
	 */
	public static Vector<Preset> queryPreset(Context cxt, long freq){
		String fullpathTemp = mDataPrefix+freq;

        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.MIME_TYPE + " = " + "'"+FM_MIME_TYPE + "' ");
        where.append(" AND " + MediaStore.Audio.Media.DATA + " = " + "'"+fullpathTemp+"'");
        String selection = where.toString();
        
    	Uri query_uri = MediaStore.Audio.Media.getContentUri("internal");
    
        Cursor cursor = queryPreset(cxt, query_uri, PresetCols, 
        		selection,
                null,
                MediaStore.Audio.Media._ID);

        Vector<Preset> qPresetVec = new Vector<Preset>();
        if (cursor == null) return qPresetVec;
        while (cursor.moveToNext()) {
			Preset preset = new Preset();
				
			preset.rowId = cursor.getInt(RowIdIndex());
			preset.freq = Integer.parseInt(toFreq(cursor.getString(FreqIndex())));
			preset.title = cursor.getString(TitleIndex());
			preset.rds = cursor.getString(RdsIndex());
			qPresetVec.add(preset);

        }

        cursor.close();
        return qPresetVec;
	}

	//-----------------------------------------------------------------------------
	// [TAGS] FMTuner - Save the last tuned station into a file
	//-----------------------------------------------------------------------------
	public static void saveNowPlaying(Preset p) {
		// Writes one line "rowId<TAB>freq<TAB>title" and overwrites the file; for rowId -1, freq
		// 9950, a blank title and rds "ABC", the line is "-1\t9950\tABC".
		if(p == null) return;

		long curTime = System.currentTimeMillis();

		FileWriter fw = null;
		try {
			fw = new FileWriter(fileName);  

			String f = String.valueOf(p.freq);

		    String title = p.title;
		    // A blank title falls back to the RDS text, and then to an empty string; an empty
		    // title leaves the line ending in a tab.
		    if(title == null || title.trim().length() == 0){
		    		if(p.rds != null && p.rds.length() > 0){
		    			title = p.rds;
		    		}	
		    		else{	
					title = "";
		    		}	
		    }
			
			String strPreset = p.rowId + "\t" + f + "\t" + title;
			FMLog.d(TAG, "[FMUtils][FMTuner] saveNowPlaying() "+ strPreset);

			fw.write(strPreset);
			fw.flush();

			fw.close();
	        // Setting the writer to null after a successful close stops the catch block from
	        // closing it a second time.
	        fw = null;	
			
		} catch (IOException e) {
			e.printStackTrace();
	        try{
		        if(fw != null) fw.close();
	        } catch(Exception e2){
	        		e2.printStackTrace();
	        }			
		}

		curTime = System.currentTimeMillis();
	}

	public static void clearNowPlaying() {
		FileWriter fw = null;
		try {
			// Truncates the file instead of deleting it, so readLine then returns null and
			// getNowPlaying keeps its defaults.
			fw = new FileWriter(fileName);  

			String now_playing = "";
			
			fw.write(now_playing);
			fw.flush();

			fw.close();
			fw = null;
       		
		} catch (IOException e) {
			e.printStackTrace();
	        try{
		        if(fw != null) fw.close();
	        } catch(Exception e2){
	        		e2.printStackTrace();
	        }			
		}
	}

    //-----------------------------------------------------------------------------
    // [FMUtils] getNowPlaying
    //-----------------------------------------------------------------------------
	public static Preset getNowPlaying(Context cxt, int defaultFreq) {
		String line = readLine(fileName);

		FMLog.i(TAG, "[FMRadio][FMTuner][FMUtils] getNowPlaying() - line(" + line + ")");

		// Any field missing from the file keeps the value that new Preset() gives it.
		Preset lastPreset = new Preset();

		if (line != null && line.trim().length() > 0) {/* No data, no operation */
			// StringTokenizer skips empty fields, so "5\t\tX" gives only the tokens "5" and "X";
			// "X" is then parsed as the frequency, fails, and the frequency keeps its default.
			StringTokenizer st = new StringTokenizer(line, "\t");
                        int dataCount = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				switch (dataCount) {
					case 0:
					// An unparseable row id or frequency is ignored, and that field keeps its
					// default.
					try {
						lastPreset.rowId= Integer.parseInt(token);
					} catch (NumberFormatException e) {

					}
					break;
					
					case 1:
					try {
						lastPreset.freq = Integer.parseInt(token);
					} catch (NumberFormatException e) {

					}
					break;
					
					case 2:
					lastPreset.title= token;
					break;
					
					default:
					break;
				}
				dataCount++;
			}
		}
		
		// When rowId is not -1 and the row still exists, title, rds and freq are replaced from the
		// database, so the file's frequency and title are kept only if no such row is found.
		updatePreset(cxt, lastPreset);
		
        // [FMRadio][FMTuner][FMUtils] Check if freq is 0, set to the default freq
        if (lastPreset.freq == 0)
        {
			if (defaultFreq!=0)
				lastPreset.freq = defaultFreq;
        }
        
		return lastPreset;
	}

	//-----------------------------------------------------------------------------
	// [FMUtils] queryPreset
	//-----------------------------------------------------------------------------
	public static Preset queryPreset(Context cxt, int rowId) {
		
		// Returns null for a null context, a failed query or an id with no row; otherwise it
		// returns the first row found.
		if(cxt == null) return null;

		Preset qPreset = null;
		Cursor c = getPresetCursor(cxt, rowId);
		if(c == null) return null;

		if(c.getCount() == 0){
			if(c != null) c.close();
	        c = null;

			return null;
		}	
		
		if(c.moveToNext()) {
			qPreset = new Preset();
			
			qPreset.rowId = c.getInt(RowIdIndex());
			qPreset.freq= Integer.parseInt(toFreq(c.getString(FreqIndex())));
			qPreset.title= c.getString(TitleIndex());
			qPreset.rds= c.getString(RdsIndex());
		}	
		
        if(c != null) c.close();
		c = null;

		return qPreset;
	}


	//-----------------------------------------------------------------------------
	// [FMUtils] updatePreset
	//-----------------------------------------------------------------------------
	public static void updatePreset(Context cxt, Preset p) {
		
		// Does nothing for null arguments or a rowId of -1, and leaves p unchanged when the row is
		// not found.
		if(cxt == null || p == null) return;
		
		// Try to update preset info unless rowId == -1
		int rowId = p.rowId;
		if (rowId != -1) {
		    			Cursor cEntry = getPresetCursor(cxt, rowId);

		    			if(cEntry == null){
		    				return;
		    			}	

						// A cursor with no rows is closed and set to null here, so the next check
						// returns without reading.
						if(cEntry != null && cEntry.getCount() == 0){
			   				cEntry.close();
			   				cEntry = null;
		    			}	

		    			//Put preset title
		    			if(cEntry == null || !cEntry.moveToNext()){
		    				if(cEntry != null) cEntry.close();
		    				cEntry = null;
		    				
		    				return;
		    			}	

						// Title and rds are overwritten before the frequency is parsed, which is
						// why the catch block clears all three fields together.
						p.title = cEntry.getString(TitleIndex());
						p.rds = cEntry.getString(RdsIndex());
						try {
							p.freq = Integer.parseInt(toFreq(cEntry.getString(FreqIndex())));
						} catch (NumberFormatException e) {
						    FMLog.i(TAG,"[FMRadio][FMUtils][updatePreset]: set preset empty due to frequency in data base is not a number");
			   				// A non-numeric DATA value empties the preset, with freq 0, instead of
			   				// throwing.
			   				p.title = "";
						    p.rds = "";
			   				p.freq = 0;
						}
	
						if(cEntry != null) cEntry.close();
						cEntry = null;
		    			}	
			}

	/**
	 * Returns the first line without its line terminator, or null when the file is missing, empty
	 * or fails to read.
	 */
	public static String readLine(String filePathName) {
		File f = new File(filePathName);
		BufferedReader bufReader = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		if (f.exists() == false) return null;
		String line = null;
		try {
			fis = new FileInputStream(f.getAbsolutePath());
			isr = new InputStreamReader(fis);
			bufReader = new BufferedReader(isr);
			line = bufReader.readLine();

			bufReader.close();
			isr.close();
			fis.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return line;
	}

     	/*
		To get audio path
		
		return
		0	Invalid
		1	FM Headset
		2	FM Speaker
		If the file can't be read or holds none of
				"disable"
				"fm_speaker"
				"fm_headset"
		the path is set to FM Headset and 1 is returned.
	*/	
	public static int getAudioPath(){
		// Starts as the disabled path; that value is returned only when the file literally reads
		// "disable".
		int outPath=FMDef.AUDIO_PATH_DISABLE;
	     	String filePathName = FMDef.PATH_AUDIO_OUT; 
								
		String line = readLine(filePathName);
		// With no readable line, headset is returned and written back; setAudioPath writes nothing
		// if the file does not exist.
		if(line == null){
	                setAudioPath(FMDef.AUDIO_PATH_HEADSET);			
			return FMDef.AUDIO_PATH_HEADSET;
		}	 

		// The match is exact and case-sensitive, so a line such as "fm_speaker " with a trailing
		// space falls to the else branch and is rewritten as headset.
		if(line.equals("disable"))
		   outPath = FMDef.AUDIO_PATH_DISABLE;
		else if(line.equals("fm_speaker"))
		   outPath = FMDef.AUDIO_PATH_SPEAKER;
		else if(line.equals("fm_headset"))
		   outPath = FMDef.AUDIO_PATH_HEADSET;
		else {
		        setAudioPath(FMDef.AUDIO_PATH_HEADSET);			
			return FMDef.AUDIO_PATH_HEADSET;    
		}

		return outPath;
	}

   	/*
		To get simple stack info of method
	*/	
	public static String getOneLineInfo(int nMaxStackTrace){
		// Frame 0 is this method and frame 1 its caller, so logging starts at the caller's caller
		// and stops before index nMaxStackTrace; the returned string is always empty.
		StackTraceElement[] ste =
		    new Throwable().getStackTrace();
		String stack = "";
		if(ste != null){
			int siz = ste.length;

			if(siz >= 2){
				if(siz < nMaxStackTrace)
					nMaxStackTrace = siz;
				
				for(int i=2; i<nMaxStackTrace; i++){
					FMLog.d(TAG, "    [FMRadio]!!!!"+ste[i].getFileName() + ", "+ste[i].getMethodName()+"()"+", Line:"+ste[i].getLineNumber());
				}	
			}
		}
		
		return stack;
	}

   	/*
		To get simple stack info of method
	*/	
	public static String showStack(int nMaxStackTrace, String strTag){
		// Works like getOneLineInfo, but puts strTag in the log line instead of a fixed tag.
		StackTraceElement[] ste =
		    new Throwable().getStackTrace();
		String stack = "";
		if(ste != null){
			int siz = ste.length;

			if(siz >= 2){
				if(siz < nMaxStackTrace)
					nMaxStackTrace = siz;
				
				for(int i=2; i<nMaxStackTrace; i++){
					FMLog.d(TAG, "    [" + strTag + "] " + ste[i].getFileName() + ", "+ste[i].getMethodName()+"()"+", Line:"+ste[i].getLineNumber());
				}	
			}
		}
		
		return stack;
	}

	/*
		To set audio path
	*/	
	public static boolean setAudioPath(int path_id) {
		FMLog.d(TAG, "[FMUtils] setAudioPath(" + path_id + ")");
		// With a limit of 3, only frame 2 is logged, which is the method that called setAudioPath.
		getOneLineInfo(3);
		// Path - String
	    String path = "disable";

		File f = new File(FMDef.PATH_AUDIO_OUT);
		// Returns false without creating the file when it does not exist.
		if (f.exists() == false) return false;

	    // Any id other than headset or speaker, including the disabled value, writes "disable".
	    switch(path_id) {
		    case FMDef.AUDIO_PATH_HEADSET:
			    path = "fm_headset";
				break;

			case FMDef.AUDIO_PATH_SPEAKER:
				path = "fm_speaker";
				break;

			default:
				break;
		}

		try {
            FileWriter fw = new FileWriter(f);
            // The trailing newline is removed by readLine, so getAudioPath's equals checks still
            // match.
            fw.write(path + "\n");
            fw.flush();
			fw.close();
			fw = null;
            return true;
		} catch(IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
    	}

	/**
	 * Overwrites the whole file with msg; an IOException is only printed, so callers cannot tell
	 * whether the write failed.
	 */
	public static void write(String fileName, String msg)
	{
		try {
	        FileWriter fw = new FileWriter(fileName);
	        fw.write(msg);
	        fw.flush();
	        fw.close();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public static void setBand(int band)
	{
		// The in-memory value is set before the write, so getBand still returns it if writing the
		// file fails.
		FMDef.BAND = band;
		write(FMDef.PATH_BAND, ""+band);
	}
	
	public static int getBand()
	{
		String line = readLine(FMDef.PATH_BAND);
		// A missing file returns the current FMDef.BAND; a parsed value is also stored back into
		// FMDef.BAND.
		int band = FMDef.BAND;

		if (line==null) 
			band = FMDef.BAND;
		else
		{
			try {
				band = Integer.parseInt(line);
			}
			catch (NumberFormatException e)
			{
				band = FMDef.BAND;
				e.printStackTrace();
			}
			FMDef.BAND = band;
		}
		
		return band;
	}
	
	public static void setRds(String rds)
	{
		// getRds returns only the first line, so RDS text with line breaks comes back cut at the
		// first break.
		write(FMDef.PATH_RDS, rds);
	}

	public static String getRds()
	{
	    return readLine(FMDef.PATH_RDS);
	}
	
	public static void deleteFile(String fileName)
	{
		File daFile = new File(fileName);
		if (daFile.exists())
		{
			// The boolean result of delete is ignored, so a failed delete goes unnoticed.
			daFile.delete();
		}
	}

   	/*
		Chmod the file to mode 655
	*/

	public static void setPublicPermission(String filePathName){
		try {
			// Runs chmod as a separate process and does not wait for it, so the mode may not have
			// changed yet when this method returns.
			Runtime.getRuntime().exec("chmod 655 " + filePathName);
        } catch(Exception e) {
			e.printStackTrace();
        }
    }

   	/*
		Get Rssi min
	*/	
    public static int getRssiThreshold(){
		String rssi = readLine(FMDef.PATH_RSSI_THRESHOLD);
		// The fallback of 9 is used for a missing, blank or unparseable file; parseInt does not
		// trim, so " 12" also gives 9.
		if(rssi == null || rssi.trim().length() == 0) return 9;

		int rt = 9;
		try{
			rt=Integer.parseInt(rssi);
		} catch(NumberFormatException e)
		{
		}
		
		return rt;
	}

	private static String getHeadsetName()
	{
		return readLineEx(FMDef.PATH_HEADSET_NAME);
	}
	
	/**
	 * Reads the same way as readLine: the first line, or null when the file is missing or empty.
	 */
	private static String readLineEx(String filePathName)
	{
		File f = new File(filePathName);
		BufferedReader bufReader = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		if (f.exists() == false) return null;
		String line = null;
		try {
			fis = new FileInputStream(f.getAbsolutePath());
			isr = new InputStreamReader(fis);
			bufReader = new BufferedReader(isr);
			line = bufReader.readLine();

			bufReader.close();
			isr.close();
			fis.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return line;
	}

	private static String getHeadsetState()
	{
		return readLineEx(FMDef.PATH_HEADSET_STATE);
	}

	public static boolean isHeadsetPlugged() {
        // Re-reads the headset files on every call and stores the result in the static
        // HeadSetPlugged flag.
        HeadSetPlugged = checkHeadset();
        return HeadSetPlugged;
    }

    private static boolean checkHeadset() {
        // True only when the trimmed name equals "headset" ignoring case, the state parses to a
        // nonzero number and bit 7 of that number is set.
        String name = getHeadsetName();
		
        if (name==null || name.length()==0) return false;
        
        int state = 0;
        try {
            // A missing state file gives parseInt(null), which throws NumberFormatException, so
            // the result is false.
            state = Integer.parseInt(getHeadsetState());
        } catch (NumberFormatException e) {
            return false;
        }
        
        String bstate = Integer.toBinaryString(state);
        FMLog.d(TAG, "[FMUtils] AudioPath:"+bstate);
        
		if (!name.trim().equalsIgnoreCase("headset"))
		{
			return false;
		}
		else 
		{
			if (state==0) return false;
			
			int len = bstate.length();
			
			// Bit 7 of the switch state marks an FM headset
			if (len >= 8)
			{
				// Counting from the right end of the binary string, index len-8 is bit 7: state
				// 128 gives "10000000", where charAt(0) is '1', so the result is true; state 64
				// gives only seven digits, so the result is false.
				char mb = bstate.charAt(len-8);
				if (mb=='1')
				{
					FMLog.d(TAG, "[FMController] FM Headset");
					return true;
				}
			}
		}

		FMLog.d(TAG, "[FMController] Not FMHeadset! " + name + "," + state + "," + bstate);
		return false;
	}	
}
