package com.velromex.javase;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

// Provides access to the ephemeral storage service provided by the underlying system

public class TClipboard 
{
  // ClipboardOwner implementation
  public static class CustomClipboardOwner implements ClipboardOwner 
  {

    public void lostOwnership(Clipboard clipboard, 
   		                      Transferable transferableObject) 
    {
    }
  }
  
  public static void setContents(String aString)
  {
    StringSelection aSelection = new StringSelection(aString);
    Clipboard aClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // A fresh owner is passed on every call, and its lostOwnership does nothing, so another
    // application taking the clipboard needs no cleanup here.
    aClipboard.setContents(aSelection, new CustomClipboardOwner());
  }
  
  public static String getContents()
  {
    // The empty string is returned when the clipboard holds nothing or holds no text.
    String pasteContents = "";
    try
    {
      Clipboard aClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      Transferable aData = aClipboard.getContents(null); 
      if (aData != null)
      {
        if (aData.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
          pasteContents = (String)aData.getTransferData(DataFlavor.stringFlavor); 
        }
      }
    }  
    
    catch(Exception anException)
    {
      // On any failure the empty string is returned, as when the clipboard holds no text.
      pasteContents = "";
    }
    return pasteContents;
  }
  
}
