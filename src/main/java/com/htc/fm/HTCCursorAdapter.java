package com.htc.fm;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import com.htc.widget.HtcAdapterView;

import java.util.Vector;

/**
 * Shows a tree as a flat list. mNodeList holds one HtcListNode per visible row in display order,
 * with children placed directly after their parent at level + 1. Views are not inflated per row;
 * they come from one fixed-size cache per level.
 */
public class HTCCursorAdapter extends BaseAdapter implements Filterable,HtcCursorFilter.CursorFilterClient{
    private static final String TAG = "HTCCursorAdapter";
    /**
     * A content change schedules one requery this many milliseconds later. Further changes in that
     * window only set mDataDirty.
     */
    private static final int REQUERY_DELAY = 3000;
    /**
     * How long setAutoRequeryOffAndAutoOn keeps auto requery off before mEnableAutoRequery turns
     * it back on.
     */
    private static final int ENABLE_AUTO_REQUERY_DELAY = 5000;

    boolean mAutoRequeryLock = false;
    boolean mRequeryInQueue = false;
    boolean mDataDirty = false;
    private LayoutInflater mInflater=null;
    private int mCacheCapacity = 10;
    
    protected boolean mDataValid;
    /**
     * If set the adapter will call requery() on the cursor whenever a content change
     * notification is delivered.
     */
    public boolean mAutoRequery = true;

    protected ChangeObserver mChangeObserver;
    protected DataSetObserver mDataSetObserver = new MyDataSetObserver();
    protected HtcCursorFilter mCursorFilter;
    protected FilterQueryProvider mFilterQueryProvider;
    protected int mRowIDColumn = -1;
    private Cursor mCursor;
    private Handler mHandler = new Handler();
    Runnable mRequery = new Runnable() {
        public void run() {
            try {
                if (mAutoRequery && mCursor != null && !mCursor.isClosed()) {
                    mDataValid = mCursor.requery();
                    // mDatesetChanged stays true until setDatasetChanged(false) is called.
                    mDatesetChanged = true;
                    mDataDirty = false;
                }
            } catch (Exception e) {
                Log.e(TAG, tag + "> requery Exception:",e);
            }
            // Cleared even after an exception, so the next content change can schedule another
            // requery.
            mRequeryInQueue = false;
        }
    };
    
    Runnable mEnableAutoRequery = new Runnable() {
        public void run() {
            Log.e(TAG, tag + "> run mEnableAutoRequery, mAutoRequeryLock= "+mAutoRequeryLock);
            // While locked, the timed re-enable does nothing. Only setAutoRequery(boolean,
            // boolean) can turn auto requery back on then.
            if (!mAutoRequeryLock) {
                mAutoRequery = true; 
                // Replays a change that arrived while auto requery was off.
                if (mDataDirty && mAutoRequery && mChangeObserver != null) {
                    mChangeObserver.onChange(true);
                }
            }
        }
    };

    private boolean isRegistered = false;
    private Context mContext;
    private int mUpdateCount = 0;
    private int mDatesetUpdateCount = 10;
    private Vector<HtcListNode> mNodeList = new Vector<HtcListNode>();
    private int mDeepth = -1;
    private Vector<Vector> mViewCaches=null;
    private int[] mLayoutlist;
    
    private ViewGroup mViewGroup;
    /**
     * Adapter tag for Log message 
     */
    public String tag = "";
    
    /**
     * @param context         The context used to inflate the cached views.
     * @param cursor          The cursor from which to get the data.
     * @param autoRquery      Whether the cursor is requeried on content changes.
     * @param layoutlist      An array of the layout Id's, one per list level.
     * @param cache_capacity  Number of cached views per level.
     */
  public HTCCursorAdapter(Context context, Cursor cursor, boolean autoRquery,int[] layoutlist, int cache_capacity) {
    // Observers are registered here for the given cursor, since init with that same cursor leaves
    // changeCursor nothing to do. The node list and view caches are built in init.
    mContext = context;
    mAutoRequery = autoRquery;
    mCursor = cursor;
    mLayoutlist = layoutlist;
    mCacheCapacity = cache_capacity;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    mChangeObserver = new ChangeObserver();
    if (cursor != null) {
        cursor.registerContentObserver(mChangeObserver);
        cursor.registerDataSetObserver(mDataSetObserver);
    }
  }

  /**
   * Converts the cursor into a CharSequence. Subclasses should override this
   * method to convert their results. The default implementation returns an
   * empty String for null values or the default String representation of
   * the value.
   *
   * @param cursor the cursor to convert to a CharSequence
   * @return a CharSequence representing the value
   */
  public String convertToString(Cursor cursor) {
      // Returns the cursor object's toString, not a column value. Subclasses override this to
      // produce row text.
      return cursor == null ? "" : cursor.toString();
  }
  
  
  public void setDatesetUpdateCount(int count){
      // Zero or negative counts are ignored and the previous value is kept.
      if (count > 0)
          mDatesetUpdateCount = count;
  }
  
  public int getDatasetUpdateCount(){
	  return mDatesetUpdateCount;
  }
  
  public void init(ViewGroup viewGroup,Cursor cursor){
      // If either argument is null this only logs, leaving the node list and caches as they were.
      if (viewGroup == null || cursor == null){
          Log.e(TAG, "ViewGroup or cursor is null!!");
          
      }else{
	      mViewGroup = viewGroup;
	      changeCursor(cursor);
	      syncNodeList();
	      // Caches are inflated against this parent, one per entry of the layout list.
	      createViewCaches(viewGroup,mLayoutlist,mCacheCapacity);
      }
  }
  
  public Filter getFilter() {        
      if (mCursorFilter == null) {          
          mCursorFilter = new HtcCursorFilter(this);
      }        
      return mCursorFilter;        
  }
  
  /**
   * should override this method by sub class, filter cursor to get required cursor data.
   */
  public Cursor cursorFilter(Cursor cursor) {
      return cursor;
  }

  private void syncNodeList() {
      if(mCursor!=null){
    	  long s=System.currentTimeMillis();
	      // Rebuilding drops every expansion. The list comes back as level-0 nodes only, and clear
	      // closes the child cursors.
	      clear();
	      initNodeList();
	      long e=System.currentTimeMillis();
	      Log.d(TAG, "syncNodeList:"+(e-s)+"ms");	     
      }
  }
  
  private void initNodeList(){
	  long s=System.currentTimeMillis();
        HtcListNode node=null;        
            // An empty cursor leaves the list empty. Each row becomes a level-0 node whose
            // cursorPosition equals its row index.
            if (mCursor!=null && mCursor.moveToFirst()) {
            int position = 0;
            node=new HtcListNode(mCursor, position,0);
            mNodeList.add(node);                	        
            while (mCursor.moveToNext()) {
            	position++;
            	node=new HtcListNode(mCursor, position, 0);
                mNodeList.add(node);
            }
            long e=System.currentTimeMillis();
            Log.d(TAG,"InitNodeList:"+(e-s)+"ms");
        }
    }
  
  /*
   * return node count
   */
  public final  int getCount() {
      return mNodeList.size();
  }

  /**
   * should look at this method, do not change the logic 
   */
  public Object getItem(int position) {
      // Out-of-range positions return null instead of throwing.
      return mNodeList == null ? null : 
          (position >= 0 && position < mNodeList.size()) ? mNodeList.get(position) : null;
  }
  
  public HtcListNode getNode(int position){
      return mNodeList == null ? null : 
          (position >= 0 && position < mNodeList.size()) ? mNodeList.get(position) : null;
  }

  public long getItemId(int position) {
      // The id is the list position, not a row id from the cursor, so it changes when nodes are
      // inserted or removed above it.
      return position;
  }

  public Cursor getCursor() {
      return mCursor;
  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
      // convertView is ignored. The returned view always comes from the cache for the node's
      // level.
      View view = null;
            try {
                view = bindView(position);
            } catch (IllegalStateException e) {
            	e.printStackTrace();
            	HtcListNode node = mNodeList.get(position);
            	// A failed bind returns the cached view still showing whatever it was last bound
            	// to.
            	view = (View) mViewCaches.get(node.level).get(position%mCacheCapacity);
            }
        return view;
  }
  
  private View bindView(int position){
    	HtcListNode node = mNodeList.get(position);
    	int nodeLevel=node.level;
        // Cache slots are reused by position modulo capacity. With capacity 10, positions 3 and 13
        // get the same View object, so rows shown at the same time need distinct slots. A capacity
        // of 0 makes this modulo throw ArithmeticException.
        View view = (View) mViewCaches.get(nodeLevel).get(position%mCacheCapacity);
        Cursor cursor = node.cursor;
        boolean result = cursor.moveToPosition(node.cursorPosition);
        if (!result) {
            throw new IllegalStateException("couldn't move cursor to position "
            		+position+", "+node.cursorPosition+" cursor count:"+cursor.getCount()+", level:"+node.level);
        }
        // The six-argument bindView is tried first. The seven-argument one, which also gets
        // isSelected, runs only when the first returns null. Both return null by default, so a
        // subclass must override one of them.
        View retView = bindView(view, cursor, 
        		node.level, 
        		node.cursorPosition,
        		position, 
        		node.isExpanded);
        //if bindView is implemented, return it
        return retView!=null?retView:bindView(view, cursor,
                node.level,
                node.cursorPosition,
                position,
                node.isExpanded,
                node.isSelected);
  }
  
  public View bindView(View view, Cursor cursor,  
          int level, int cursorPosition,
          int position, boolean isExpanded) {
      return null;
  }
  
  public View bindView(View view, Cursor cursor,  
          int level, int cursorPosition,
          int position, boolean isExpanded, boolean isSelected) {
	  return null;
  }
  
  /**
   * return view in vector by giving level and  position
   */
  public View getView(int level, int position){
	  // Same slot rule as bindView: level picks the cache, and position is taken modulo capacity.
	  return (View) mViewCaches.get(level).get(position%mCacheCapacity);  
  }
  
  public int getSelectedCount(){
	  int selectedNum=0;
	  if(mNodeList!=null){
		  int total=mNodeList.size();
		  HtcListNode node;
		  for(int i=0;i<total;i++){
			  node=mNodeList.get(i);
			  selectedNum+=node.isSelected?1:0;
		  }
		  return selectedNum;
	  }
	  return 0;
  }

  /*
   * Passes each selected node to exportSelected
   */
  public void exportSelectedList(){
	  if(mNodeList!=null){
		  int total=mNodeList.size();
		  HtcListNode node;
		  int level;
		  int cursorPosition;
		  Cursor cursor;
		  for(int i=0;i<total;i++){
			  node=mNodeList.get(i);
			  if(node.isSelected){
				  level     =node.level;
				  cursorPosition=node.cursorPosition;
				  cursor = node.cursor;
				  exportSelected(level,cursorPosition,cursor);
			  }
		  }
	  }
  }
  /*
   * Must be implemented by sub class
   */
  public void exportSelected(int level,int cursorPosition,Cursor cursor){
	  
  }
  
  public void setSelectAll(){
	  if(mNodeList!=null){
		  int total=mNodeList.size();
		  HtcListNode node;

		  for(int i=0;i<total;i++){
			  node=mNodeList.get(i);
			  node.isSelected = true;
		  }
	  }
  }

  public void setUnSelect(){
	  if(mNodeList!=null){
		  int total=mNodeList.size();
		  HtcListNode node;

		  for(int i=0;i<total;i++){
			  node=mNodeList.get(i);
			  node.isSelected = false;
		  }
	  }
  }

  private void createViewCaches(ViewGroup parent, int[] layoutIDs, int capacity){
     long  start_time = System.currentTimeMillis();
     // A null layout list leaves the existing caches untouched.
     if(layoutIDs!=null){
    	 // Old caches are emptied before new ones are built, so views handed out earlier are no
    	 // longer cached.
    	 if(mViewCaches!=null){
	    	 for(int i=0;i<mViewCaches.size();i++){
		    	 Vector vec = (Vector)mViewCaches.get(i);
		    	 vec.clear();
		    	 mViewCaches.set(i,null);    	 
	    	 }
	    	 mViewCaches.clear();
	    	 mViewCaches=null;
	    	 System.gc();	    	 
	     }    	 
	     
		// Depth equals the number of layouts. A node whose level is at or beyond it has no cache.
		mDeepth=layoutIDs.length;
		mViewCaches=new Vector<Vector>(mDeepth);
    	Vector vec;
    	for(int i=0;i<mDeepth;i++){
    		vec = createViewCache(parent,layoutIDs[i],capacity);
    		mViewCaches.add(vec);
    	}
    	long end_time = System.currentTimeMillis();
     }//end if
  }
  
  private Vector createViewCache(ViewGroup parent,int layoutID, int capacity){
	  Vector<View> vec=new Vector<View>();
	  View childViewItem=null;
	  for(int i=0;i<capacity;i++){
		  // Inflated with attachToRoot false, so each view gets the parent's layout params but is
		  // not added to it.
		  childViewItem=mInflater.inflate(layoutID, parent, false);			
          vec.add(childViewItem);
	  }
	  return vec;
  }
  
  /*
   * first click event process
   */
  final void onListItemClick(HtcAdapterView l, View v, int position,long id) {
	  // A click flips both expansion and selection together.
	  HtcListNode node=mNodeList.get(position);
	  node.isExpanded=!node.isExpanded;
	  node.isSelected=!node.isSelected;
	  onListItemClick(v, node.cursor, node.cursorPosition, 
	                           node.level, position, node.isExpanded);
  }
  
  public final Vector<HtcListNode> getNodeList(){
      return mNodeList;
  }
 
  public void onListChanged(){}

  public void onListItemClick(View view, Cursor cursor, int cursorPosition,
          int level, int position, boolean isExpanded) 
  {
	  long start = System.currentTimeMillis();
	  long start_time = System.currentTimeMillis();
      // Child nodes are inserted or removed before onClick runs, so onClick sees the updated list.
      if( isExpanded)
      {
          //run long-operation
          onListItemExpanded(view, cursor, cursorPosition, level, position);
          long end_time = System.currentTimeMillis();
         
      }
      else
      {
          //run long-operation
          onListItemCollapse(view, cursor, cursorPosition, level, position);
          long end_time = System.currentTimeMillis();
      }
      onClick(view, cursor, cursorPosition, level, position, isExpanded);
  }
  
  public void onClick(View view, Cursor cursor, int cursorPosition,
          int level, int position, boolean isExpanded){
	  
  }
  
  /**
   * Scans backwards from position for the nearest node at the given level and moves that node's
   * cursor to its row. Returns null if no such node lies above. Callers pass the parent level,
   * normally level - 1.
   */
  public Cursor getParentCurosr(int position, int level){
	  HtcListNode node;
	  Cursor cursor=null;
	  for(int i=position-1;i>=0;i--){
		  node=mNodeList.get(i);
		  if(node.level==level){
			  node.cursor.moveToPosition(node.cursorPosition);
			  cursor=node.cursor;
			  break;
		  }
	  }
	  return cursor;    
  }
  
  public HtcListNode getParentNode(int position,int level){
	  HtcListNode node=null;
	  for(int i=position-1;i>=0;i--){
		  node=mNodeList.get(i);
		  if(node.level==level){
			  break;
		  }else{
			  node=null;
		  }
	  }
	  return node;	  
  }
  
  /**
   * Index of that same node, or -1 if none lies above.
   */
  public int getParentPosition(int position,int level){
	  HtcListNode node=null;
	  for(int i=position-1;i>=0;i--){
		  node=mNodeList.get(i);
		  if(node.level==level){
			  return i;
		  }
	  }
	  return -1;	   
  }
  
  /**
   * Removes the node at absPosi and every following deeper node, which is its expanded subtree.
   * Descendant cursors are closed once, via their row-0 node, as on collapse.
   */
  public void removeNode(HtcListNode node,int absPosi)
  {
      HtcListNode tmpNode=null;
      if(node!=null)
      {
          int size=mNodeList.size();
          int level=node.level;
          Vector<HtcListNode> tmpVec=new Vector<HtcListNode>();
          for(int i=(absPosi+1);i<size;i++){
              tmpNode=mNodeList.get(i);
              if(tmpNode.level<=level){
                  break;
              }else{
                  tmpVec.add(tmpNode);
              }
          }
          
          for(int i=0,number = tmpVec.size();
                  i< number ;
                  i++){
              tmpNode=(HtcListNode)tmpVec.get(i);
              mNodeList.remove(tmpNode);                
              if(tmpNode.cursor !=null && tmpNode.cursorPosition == 0 && !tmpNode.cursor.isClosed()){
                  tmpNode.cursor.close();
              }
              tmpNode.cursor = null;
          }
          
          mNodeList.remove(node);
          
          tmpVec.clear();
          if(node.level == 0){
              // If requeryRootCursor returns a cursor, it replaces mCursor and the level-0 nodes
              // are renumbered in list order. After removing the second of three roots, the
              // remaining two get cursorPositions 0 and 1.
              Cursor rootCursor= requeryRootCursor();
              if(rootCursor!=null){
                  mCursor = rootCursor;
                  size = mNodeList.size();
                  int tempPosi = 0;
                  HtcListNode tempNode;
                  for(int  i = 0;i<size;i++){
                      tempNode = mNodeList.get(i);
                      if(tempNode.level == 0){
                          tempNode.cursor = rootCursor;
                          tempNode.cursorPosition = tempPosi;
                          ++tempPosi;
                      }
                  }
              }
          }
          notifyDataSetChanged();
      }
  }
  
  public Cursor requeryRootCursor(){
      return null;
  }
  
  public Cursor getChildrenCursor(Cursor parentCursor, int cursorPosition,
          int position, int level){
	  return parentCursor;
  }
  
  /**
   * Inserts one node per child row right after the parent. Expanding position 4 with 3 children
   * puts them at 5, 6 and 7, all sharing childCursor. The adapter closes that cursor on collapse
   * or clear.
   */
  public void onListItemExpanded(View view, Cursor cursor, 
          int cursorPosition, int level, int position)
  {
      
      cursor.moveToPosition(cursorPosition);
      Cursor childCursor = getChildrenCursor(cursor, cursorPosition, position, level);
      if(childCursor!=null){
          int childCursorCount = childCursor.getCount();
          for(int i=0;i<childCursorCount;i++){
              mNodeList.insertElementAt(
                      new HtcListNode(childCursor, i, level+1), 
                      position+i+1);
          }
      }
      notifyDataSetChanged();
  }
  
  public void onListItemCollapse(View view, Cursor cursor ,int cursorPosition, 
          int level, int position){
	  cursor.moveToPosition(cursorPosition);
	  int totalNode     = mNodeList.size();
	  HtcListNode childNode = null;
	  int absPosi = position;    
	  Vector<HtcListNode> tmpVec=new Vector<HtcListNode>();
	  // The removed range runs up to the next node at the same or a shallower level, so nested
	  // expansions below are collapsed too.
	  for(int i = absPosi + 1;i<totalNode;i++)
	  {
	      childNode = mNodeList.get(i);
	      if(childNode.level <= level)
	      {
	          break;
	      }else
	      {
	          tmpVec.add(childNode);
	      }
	  }
	  
	  for(int i = 0;i<tmpVec.size();i++)
	  {
	      childNode = (HtcListNode)tmpVec.get(i);
	      mNodeList.remove(childNode);
          // All children of one expansion share a cursor, so it is closed once, through the node
          // at cursorPosition 0.
          if(childNode.cursor !=null && childNode.cursorPosition == 0){
              if(!childNode.cursor.isClosed()){
                  childNode.cursor.close();
              }              
          }
          childNode.cursor = null;
	  }
	  notifyDataSetChanged();
  }

  public void clear(){
          if(mNodeList!=null){
          HtcListNode tmpNode;
          for(int i=0,number=mNodeList.size();i<number;++i){
              tmpNode = mNodeList.get(i);
              // Level-0 nodes share mCursor, which only changeCursor closes. Deeper cursors are
              // closed once, via their row-0 node.
              if(tmpNode!=null && tmpNode.level > 0){
                  if(tmpNode.cursor !=null && tmpNode.cursorPosition == 0){
                      if(!tmpNode.cursor.isClosed()){
                          tmpNode.cursor.close();
                      }
                  }
                  tmpNode.cursor = null;
              }
          }
          mNodeList.clear();
      }
  }

  public void destroy(){
      // A requery or re-enable still pending would rebuild the list that is dropped here.
      mHandler.removeCallbacksAndMessages(null);
      clear();
      // After destroy, getCount and the click and expand methods dereference a null list and
      // throw.
      mNodeList = null;
  }
  
  public void onScrollStateChanged(int scrollState){}

  /**
   * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
   * closed.
   *
   * @param cursor The new cursor to be used
   */
  public void changeCursor(Cursor cursor) {
      // Passing the current cursor again does nothing: no resync and no notification.
      if (cursor == mCursor) {
          Log.e(TAG, "@@@@ mCursor == cursor");
          return;
      }
      // Failures while detaching and closing the old cursor are swallowed so the swap always
      // completes.
      if (mCursor != null) {
          try {
              mCursor.unregisterContentObserver(mChangeObserver);
          } catch (Exception e) {
          }
          try {
              mCursor.unregisterDataSetObserver(mDataSetObserver);
          } catch (Exception e) {
          }
          try {
              mCursor.close();
          } catch (Exception e) {
          }
          mCursor = null;
      }
      mUpdateCount = 0;
      mCursor = cursor;      
      if (cursor != null) {
          cursor.registerContentObserver(mChangeObserver);
          cursor.registerDataSetObserver(mDataSetObserver);
          mRowIDColumn = -1;
          mDataValid = true;
          syncNodeList();
          System.gc();
          notifyDataSetChanged();
      } else {
          mRowIDColumn = -1;
          mDataValid = false;
          notifyDataSetInvalidated();
      }        
  }

  /**
   * <p>Runs a query with the specified constraint. This query is requested
   * by the filter attached to this adapter.</p>
   * <p>The query is provided by a
   * {@link android.widget.FilterQueryProvider}.
   * If no provider is specified, the current cursor is not filtered and returned.</p>
   *
   * <p>This method is always executed on a background thread and can
   * therefore perform long operations safely.</p>
   *
   * <p>Runs on a worker thread.</p>
   *
   * @param constraint the constraint with which the query must be filtered
   *
   * @return a Cursor representing the results of the new query
   *
   * @see #getFilter()
   * @see #getFilterQueryProvider()
   * @see #setFilterQueryProvider(android.widget.FilterQueryProvider)
   */
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
      if (mFilterQueryProvider != null) {
          return mFilterQueryProvider.runQuery(constraint);
      }
      // Without a provider, the current cursor is returned unfiltered.
      return mCursor;
  }

  /**
   * Returns the query filter provider used for filtering. When the
   * provider is <code>null</code>, no filtering occurs.
   *
   * @return the current filter query provider or <code>null</code>
   *
   * @see #setFilterQueryProvider(android.widget.FilterQueryProvider)
   * @see #changeCursor(android.database.Cursor)
   * @see #runQueryOnBackgroundThread(CharSequence)
   */
  public FilterQueryProvider getFilterQueryProvider() {
      return mFilterQueryProvider;
  }

  /**
   * Sets the query filter provider used to filter the current Cursor.
   * The provider's
   * {@link android.widget.FilterQueryProvider#runQuery(CharSequence)}
   * method is invoked when filtering is requested by a client of
   * this adapter.
   *
   * @param filterQueryProvider the filter query provider or <code>null</code>
   *
   * @see #getFilterQueryProvider()
   * @see #changeCursor(android.database.Cursor)
   * @see #runQueryOnBackgroundThread(CharSequence)
   */
  public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
      mFilterQueryProvider = filterQueryProvider;
  }

  private class MyDataSetObserver extends DataSetObserver {
      @Override
      public void onChanged() {
          mDataValid = true;
          // With auto requery off, a data set change only marks the data valid. The node list is
          // not rebuilt.
          if (mAutoRequery) {
              Log.e(TAG, tag + "> MyDataSetObserver onChanged");
              syncNodeList();
              System.gc();
              notifyDataSetChanged();
              onDatasetChanged(mCursor);
          }
      }

      @Override
      public void onInvalidated() {
          mDataValid = false;
          notifyDataSetInvalidated();
      }
  }
  
  public void onDatasetChanged(Cursor cursor){
      
  }

  public boolean isDatesetChanged(){
      return mDatesetChanged;
  }
  
  public void setDatasetChanged(boolean change){
      mDatesetChanged = change;
  }
  
  private boolean mDatesetChanged;
  
  /**
   * <p>The ChangeObserver is used by the adapter to schedule a requery
   * of the cursor when the cursor's data has changed.</p>
   */
  private class ChangeObserver extends ContentObserver {
      public ChangeObserver() {
          // The Handler binds to the looper of the thread constructing the adapter, so the adapter
          // must be created on a Looper thread.
          super(new Handler());
      }

      @Override
      public boolean deliverSelfNotifications() {
          // Changes made through this cursor also trigger a requery.
          return true;
      }

      @Override
      public void onChange(boolean selfChange) {
         // Dirty is set even when auto requery is off, so turning it back on replays the change.
         mDataDirty = true;
		  if (mAutoRequery && mCursor != null && !mCursor.isClosed() && !mRequeryInQueue) {
			  mRequeryInQueue = true;
			  mHandler.postDelayed(mRequery, REQUERY_DELAY);
		  }
      }
  }
  
  void setAutoRequery(boolean autoRequery) {
	    // Ignored while locked. Otherwise it passes lock as false, so this overload never sets the
	    // lock.
	    if (!mAutoRequeryLock) {
	        setAutoRequery(autoRequery, mAutoRequeryLock);
	    }
  }
	
  void setAutoRequeryOffAndAutoOn() {
	    if (!mAutoRequeryLock) {
	    	mAutoRequery = false;
	        // Removing the pending re-enable first means repeated calls restart the 5000 ms wait
	        // instead of stacking.
	        mHandler.removeCallbacks(mEnableAutoRequery);
	        mHandler.postDelayed(mEnableAutoRequery, ENABLE_AUTO_REQUERY_DELAY);
	    }
  }
  
  /**
   *  Sets auto requery on/off for this adapter and the lock that blocks
   *  later auto requery changes.
   */   
  void setAutoRequery(boolean autoRequery, boolean lock) {
	    // Applies even when locked. Passing lock true blocks setAutoRequery(boolean) and the timed
	    // re-enable until this is called again with false.
	    mAutoRequeryLock = lock;
	    mHandler.removeCallbacks(mEnableAutoRequery);		
		mAutoRequery = autoRequery;  // do onChange(true) directly after set mAutoRequest= true;
		if (mDataDirty && mAutoRequery && mChangeObserver != null) {		   
		   mChangeObserver.onChange(true);
		}
  }  
  
}
