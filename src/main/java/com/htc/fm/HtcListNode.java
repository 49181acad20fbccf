/*
 * Holds one row of the adapter's flattened tree: which cursor row it shows, its depth and its
 * flags.
 */
package com.htc.fm;

import android.database.Cursor;

public class HtcListNode
{
  //node state
  boolean isExpanded       = false;
  //is node selected
  boolean isSelected       = false;
  /**
   * When a child node at row 0 is removed, the cursor its sibling nodes share is closed.
   */
  int cursorPosition  ;
  int position        ;
  int level           ;
  Cursor cursor   ;
  
  public HtcListNode(Cursor _cursor, int _cursorPosition,int _level)
  {
      cursorPosition = _cursorPosition;
      level = _level;
      cursor = _cursor;
  }
}
