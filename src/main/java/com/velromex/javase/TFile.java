/*
 * Wraps a RandomAccessFile behind C-style open, read, write and seek calls that report failure
 * through return values and a stored error code instead of exceptions. Each instance holds at most
 * one open file: open, append and create all go through internalOpen, which closes any previous
 * file first. The close, size, read, write and seek primitives reset the error to FILE_NO_ERROR
 * before acting, so error() and faultText() describe only the latest of them. The string read and
 * write methods convert through ISO-8859-1 and share a lazily allocated buffer. internalOpen uses
 * the given name as is, without the static directory prefix.
 */
package com.velromex.javase;

import java.io.File;
import java.io.RandomAccessFile;

// A class that allows developers to access streaming files using 
// methods similar to a C language file library.

public class TFile
{
  // This should be set to contain the application's directory
  // Hierarchy for managing files.
  private static String mStoreRoot;
  private static String mDirectory;
  
  /**
   * Null means no file is open; size, read, write and seek then hit a NullPointerException, which
   * is caught and reported as their own error code.
   */
  private RandomAccessFile mFile;
  /**
   * Allocated on the first read() call and reused by later calls.
   */
  private byte[] mBuffer;
  private String mFileName;
  /**
   * Holds one of the FILE_* codes below; mFaultText carries exception text, or null when set
   * through the one-argument setError.
   */
  private int mError;
  private String mFaultText;

  public static final int FILE_NO_ERROR          = 0;
  public static final int FILE_CONNECTION_ERROR  = 1;
  public static final int FILE_PATH_ERROR        = 2;
  public static final int FILE_MAKEDIR_ERROR     = 3;
  public static final int FILE_OPEN_ERROR        = 4;
  public static final int FILE_CREATE_ERROR      = 5;
  public static final int FILE_APPEND_ERROR      = 6;
  public static final int FILE_READ_ERROR        = 7;
  public static final int FILE_WRITE_ERROR       = 8;
  public static final int FILE_SEEK_ERROR        = 9;
  public static final int FILE_SIZE_ERROR        = 10;
  public static final int FILE_CLOSE_ERROR       = 11;

  public static boolean expansionCardPresent()
  {
    return false;
  }
  
  // Returns the current directory that will be used as a
  // prefix for all relative path-qualified filenames
  public static String directory()
  {
    return mDirectory;
  }
  
  public static void setDirectory(String path)
  {
    // A null path becomes the root "/", and a non-empty path gets a trailing slash so a file name
    // can be appended directly, e.g. "data" becomes "data/"; an empty string stays empty because
    // lastCharacter is -1.
    if (path == null) path = "/";
    else 
    {
      int lastCharacter = path.length() - 1;
      if ((lastCharacter >= 0) && (path.charAt(lastCharacter) != '/'))
      {
        path = path + '/';
      }
    }
    mDirectory = path;
  }

  // Directory creation is not supported here; always returns false.
  static boolean makeDirectory(String directoryName)
  {
    return false;
  }

  // Returns the most recent error condition of the last file operation
  public int error()
  {
    return mError;
  }

  // Used to set the latest error condition
  protected void setError(int error)
  {
    mError = error;
    // Clearing the text keeps a message from an earlier failure from being shown with a new code.
    mFaultText = null;
  }

  protected void setError(int error, String faultText)
  {
    mError = error;
    mFaultText = faultText;
  }

  // Returns a description of the situation represented by the given error code
  public String errorText()
  {
    switch(mError)
    {
      case FILE_NO_ERROR:return "No error";
      case FILE_CONNECTION_ERROR:return "File connections are not available";
      case FILE_PATH_ERROR:return "File root path error";
      case FILE_MAKEDIR_ERROR:return "Application directory could not be created";
      case FILE_OPEN_ERROR:return "File open error";
      case FILE_CREATE_ERROR:return "File creation error";
      case FILE_APPEND_ERROR:return "File append error";
      case FILE_READ_ERROR:return "File read error";
      case FILE_WRITE_ERROR:return "File write error";
      case FILE_SEEK_ERROR:return "File seek error";
      case FILE_SIZE_ERROR:return "File size error";
      case FILE_CLOSE_ERROR:return "File close error";
    }
    // Codes outside the table, e.g. 12, give "Unknown error # 12".
    return "Unknown error # " + String.valueOf(mError);
  }

  // Returns fault specific information about the return of the most recent error summary
  public String faultText()
  {
    return mFaultText;
  }
  
  public String fileName()
  {
    return mFileName;
  }
  
  public boolean onExpansionCard()
  {
    return false;
  }
  
  public void setOnExpansionCard(boolean onExpansionCard)
  {
  }
  
  // Closes the currently open file, if any.
  public void close()
  {
    try
    {
      setError(FILE_NO_ERROR);
      if (mFile != null) mFile.close();
    }
    catch(Exception anException)
    {
      anException.printStackTrace();
      setError(FILE_CLOSE_ERROR, anException.toString());
    }
    // Cleared even when close throws, so the object never keeps a stream whose close failed.
    mFile = null;
  }
  
  private boolean internalOpen(String name, boolean create, boolean append)
  {
    try
    {		
      close();
      setError(FILE_NO_ERROR);
      File targetFile = new File(name);
      // Directories are rejected before RandomAccessFile is tried on them.
      if (targetFile.isDirectory())
      {
    	setError(FILE_OPEN_ERROR, "Cannot open a directory");
        return false;
      }

      // Only create may make a missing file; open and append need it to exist.
      if ((!targetFile.exists()) && (!create))
      {
        setError(FILE_OPEN_ERROR, "File not found");
        return false;
      }
      // Mode "rwd" opens for reading and writing, creates a missing file, and writes each content
      // update synchronously to storage.
      mFile = new RandomAccessFile(targetFile, "rwd");
      mFileName = targetFile.getAbsolutePath();
      // create truncates to empty, append moves the pointer to the end so writes add to the file,
      // and plain open leaves it at 0.
      if (create) mFile.setLength(0);
      else if (append) mFile.seek(mFile.length());
      return true;
    }
    catch(Exception anException)
    {
      anException.printStackTrace();
      // A file opened before the failure is closed again.
      close();
      setError(FILE_OPEN_ERROR, anException.toString());
    }
    // Reached only after an exception.
    mFile = null;
    return false;
  }

  public boolean open(String name)
  {
    return internalOpen(name, false, false);
  }
	  
  public boolean append(String name)
  {
    return internalOpen(name, false, true);
  }
  
  public boolean create(String name)
  {
    return internalOpen(name, true, false);
  }

  public long size()
  {
    // Stays -1 when no file is open or the length query fails.
    long size = -1;
    try
    {
      setError(FILE_NO_ERROR);
      size = mFile.length();
    }
    catch(Exception anException)
    {
      anException.printStackTrace();
      setError(FILE_SIZE_ERROR, anException.toString());
    }
    return size;
  }

  public int read(byte[] buffer, int length)
  {
    int bytesRead = -1;
    try
    {
      setError(FILE_NO_ERROR);
      // Returns the count actually read, which may be less than length, or -1 at end of file; a
      // failure also returns -1, told apart by error().
      bytesRead = mFile.read(buffer, 0, length);
    }
    catch(Exception anException)
    {
      anException.printStackTrace();
      setError(FILE_READ_ERROR, anException.toString());
    }
    return bytesRead;
  }

  public boolean write(byte[] buffer, int length)
  {
    try
    {
      setError(FILE_NO_ERROR);
      // A length beyond the buffer throws and is reported as FILE_WRITE_ERROR.
      mFile.write(buffer, 0, length);
      return true;
    }
    catch(Exception anException)
    {
      anException.printStackTrace();
      setError(FILE_WRITE_ERROR, anException.toString());
    }
    return false;
  }

  public String read()
  {
    try
    {
      if (mBuffer == null) mBuffer = new byte[4096];
      // At most 4096 bytes per call, so longer content needs repeated calls until null.
      int bytesRead = read(mBuffer, mBuffer.length);
      if (bytesRead < 0) return null;
      // ISO-8859-1 maps each byte to exactly one character, so bytes survive a round trip through
      // write(String).
      return new String(mBuffer, 0, bytesRead, "ISO-8859-1");
    }
    catch(Exception anException)
    {
      anException.printStackTrace();
    }
    return null;
  }
  
  public boolean write(String text)
  {
    try
    {
      // Characters outside ISO-8859-1 are encoded as '?'.
      byte[] textBytes = text.getBytes("ISO-8859-1");
      return write(textBytes, textBytes.length);
    }
    catch(Exception anException)
    {
      anException.printStackTrace();
    }
    return false;
  }

  public boolean seekInput(long position)
  {
    try
    {
      setError(FILE_NO_ERROR);
      mFile.seek(position);
      return true;
    }
    catch(Exception anException)
    {
      anException.printStackTrace();
      setError(FILE_SEEK_ERROR, anException.toString());
    }
    return false;
  }

  /**
   * A RandomAccessFile has a single file pointer, so input and output positions are the same.
   */
  public boolean seekOutput(long position)
  {
    return seekInput(position);
  }

  public boolean rewind() 
  {
    return seekInput(0);
  }
	
}
