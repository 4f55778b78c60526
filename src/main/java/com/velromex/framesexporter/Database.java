package com.velromex.framesexporter;

import com.velromex.javase.TXmlDocument;
import com.velromex.javase.TXmlElement;

import java.io.File;

/**
 * Holds at most one open Frames database, either an XML document or a Palm, Pocket PC or
 * BlackBerry data directory, plus at most one selected bowler whose balls, games and notes are
 * open.
 */
public final class Database
{
  // The name of the XML document.
  /**
   * The name of the XML file to create when exporting to XML.
   */
  public static final String XML_DOCUMENT_NAME = "FramesData.xml";

  // The name of the old bowlers data file.
  /**
   * The name of the data file for bowlers in earlier versions of Frames.
   */
  public static final String OLD_BOWLERS_FILE_NAME = "Bowlers-WLRD.pdb";

  // The name of the bowlers data file.
  /**
   * The name of the data file for bowlers.
   */
  public static final String BOWLERS_FILE_NAME = "Bowlers.pdb";

  // The location of the Frames database.
  /**
   * The location of the Frames database.
   */
  public String location;

  // Is the Frames database in XML format?
  public boolean isXml;

  // Are events the same for all bowlers?
  public boolean eventsAreGlobal;

  // Is the database open?
  /**
   * Is the Frames database open?
   */
  public boolean isOpen;

  // Error from trying to open the database.
  /**
   * Error from trying to open the Frames database.
   */
  public String errorText;

  // The record counts.
  /**
   * The sum of all records in the Frames database.
   */
  public int recordCount;

  // The node that contains all the XML data.
  private TXmlDocument document;

  // All the records in the database.
  private BaseFile bowlers;
  private BaseFile alleys;
  private BaseFile patterns;
  private BaseFile events;
  private BaseFile balls;
  private BaseFile games;
  /**
   * Notes exist only for Palm and Pocket PC databases; for XML and BlackBerry this stays null.
   */
  private BaseFile notes;

  // The currently selected bowler.
  /**
   * The current bowler (selected using <code>selectBowler()</code>).
   */
  public Bowler bowler;

  /**
   * Adds the database-wide records once, then each bowler's balls and games (and events, when they
   * are per bowler) by selecting every bowler in turn. Example: 2 bowlers, 3 alleys, 1 pattern and
   * 4 global events give 10; bowlers with 2 balls and 10 games and with 1 ball and 5 games add 18,
   * for 28. Returns false on the first bowler that cannot be selected, leaving a partial count.
   */
  private boolean calculateRecordCount()
  {
    recordCount =
        bowlers.recordCount + alleys.recordCount + patterns.recordCount;

    if (eventsAreGlobal) {
      recordCount += events.recordCount;
    }

    boolean error = false;
    for (int i = 0; !error && i < bowlers.recordCount; i++) {
      if (!selectBowler(i)) {
        error = true;
      } else {
        recordCount += balls.recordCount + games.recordCount;
        if (!eventsAreGlobal) {
          recordCount += events.recordCount;
        }
      }
    }
    // Counting replaced the selected bowler, so no bowler stays selected afterwards.
    deselectBowler();

    return !error;
  }

  private void openXmlDocument(String location)
  {
    // Create the document.
    document = new TXmlDocument();

    // Load the XML file into the document.
    if (!document.load(location)) {
      errorText = "XML document did not load successfully";
      return;
    }

    // The root "frames" element is always required.
    TXmlElement root = document.root();
    if (!root.name().equals("frames")) {
      errorText = "XML document root is not \"frames\"";
      return;
    }

    // Create the records for the element.
    bowlers = new XmlFile(BaseFile.BOWLER_TYPE);
    alleys = new XmlFile(BaseFile.ALLEY_TYPE);
    patterns = new XmlFile(BaseFile.PATTERN_TYPE);
    events = new XmlFile(BaseFile.EVENT_TYPE);
    balls = new XmlFile(BaseFile.BALL_TYPE);
    games = new XmlFile(BaseFile.GAME_TYPE);

    // The bowlers, alleys, patterns, and events records are always present.
    // The balls and games records are always inside a bowler.
    for (TXmlElement child = root.child();
        child != null;
        child = child.sibling())
    {
      // Elements with other names are ignored.
      if (child.name().equals("bowlers")) {
        bowlers.open(child);
      } else if (child.name().equals("alleys")) {
        alleys.open(child);
      } else if (child.name().equals("patterns")) {
        patterns.open(child);
      } else if (child.name().equals("events")) {
        events.open(child);
      }
    }

    // Make sure each of the elements is valid.
    if (!bowlers.isOpen) {
      errorText = "The \"bowlers\" element is missing or invalid";
    } else if (!alleys.isOpen) {
      errorText = "The \"alleys\" element is missing or invalid";
    } else if (!patterns.isOpen) {
      errorText = "The \"patterns\" element is missing or invalid";
    } else if (!events.isOpen) {
      errorText = "The \"events\" element is missing or invalid";
    } else {
      // Assign field values.
      this.location = location;
      isXml = true;
      // XML events are always global, so they are counted once and are never closed when a bowler
      // is deselected.
      eventsAreGlobal = true;
      // Calculate the number of records in the database.
      if (calculateRecordCount()) {
        isOpen = true;
      }
    }
  }

  private void openFramesDatabase(String location)
  {
    // Create the records based on the Frames for Palm OS format.
    if (isPalmDirectory(location)) {
      bowlers = new PalmFile(BaseFile.BOWLER_TYPE);
      alleys = new PalmFile(BaseFile.ALLEY_TYPE);
      patterns = new PalmFile(BaseFile.PATTERN_TYPE);
      events = new PalmFile(BaseFile.EVENT_TYPE);
      balls = new PalmFile(BaseFile.BALL_TYPE);
      games = new PalmFile(BaseFile.GAME_TYPE);
      notes = new PalmFile(BaseFile.NOTE_TYPE);
      // The events, balls, and games share the notes data file.
      events.notes = notes;
      balls.notes = notes;
      games.notes = notes;
    }
    // Create the records based on the Frames for Pocket PC format.
    else if (isPocketPCDirectory(location)) {
      bowlers = new PocketPCFile(BaseFile.BOWLER_TYPE);
      alleys = new PocketPCFile(BaseFile.ALLEY_TYPE);
      patterns = new PocketPCFile(BaseFile.PATTERN_TYPE);
      events = new PocketPCFile(BaseFile.EVENT_TYPE);
      balls = new PocketPCFile(BaseFile.BALL_TYPE);
      games = new PocketPCFile(BaseFile.GAME_TYPE);
      notes = new PocketPCFile(BaseFile.NOTE_TYPE);
      // The events, balls, and games share the notes data file.
      events.notes = notes;
      balls.notes = notes;
      games.notes = notes;
    }
    // The only other format is BlackBerry.
    else {
      // The BlackBerry version has global events and no notes data file.
      eventsAreGlobal = true;
      bowlers = new BlackberryFile(BaseFile.BOWLER_TYPE);
      alleys = new BlackberryFile(BaseFile.ALLEY_TYPE);
      patterns = new BlackberryFile(BaseFile.PATTERN_TYPE);
      events = new BlackberryFile(BaseFile.EVENT_TYPE);
      balls = new BlackberryFile(BaseFile.BALL_TYPE);
      games = new BlackberryFile(BaseFile.GAME_TYPE);
    }

    // The bowlers, alleys, and patterns records are always present.
    // The balls and games records are always inside a bowler.
    if (bowlers.open(location) != BaseFile.OPENED) {
      errorText = "The \"bowlers\" file is missing or invalid";
    } else if (alleys.open(location) != BaseFile.OPENED) {
      errorText = "The \"alleys\" file is missing or invalid";
    } else if (patterns.open(location) != BaseFile.OPENED) {
      errorText = "The \"patterns\" file is missing or invalid";
    } else if (eventsAreGlobal && events.open(location) != BaseFile.OPENED) {
      errorText = "The \"events\" file is missing or invalid";
    } else {
      // Assign field values.
      this.location = location;
      // Calculate the number of records in the database.
      if (calculateRecordCount()) {
        isOpen = true;
      }
    }
  }

  /**
   * Opens a Frames database.
   * The frames database can be an XML document or a Frames data directory.
   * Returns whether the database was opened successfully.
   * If <code>false</code>, information on the error is in <code>errorText</code>.
   * @param location The location of the Frames database.
   * @return Whether the database was successfully opened.
   */
  public boolean open(String location)
  {
    File locationFile;
    locationFile = new File(location);

    // Always starts from a closed state so no records from an earlier database survive.
    close();

    errorText = "";
    // The given location is an XML document.
    if (!locationFile.isDirectory()) {
      openXmlDocument(location);
    }
    // The given location is a Frames data directory.
    else {
      openFramesDatabase(location);
    }

    // Releasing the partly opened files leaves errorText untouched, so the caller still sees why
    // opening failed.
    if (!isOpen) {
      close();
    }
    return isOpen;
  }

  /**
   * Closes the Frames database and releases any resources being used.
   */
  public void close()
  {
    // Deselect any open bowler.
    deselectBowler();

    // Close the database.
    // The bowler records were already closed in deselectBowler().
    // Events are closed here only if they are for all of the bowlers.
    balls = null;
    games = null;
    notes = null;
    // eventsAreGlobal must still hold the open database's value here, because it decides whether
    // events were already closed per bowler or still need closing below; it is reset only at the
    // end of this method.
    if (!eventsAreGlobal) {
      events = null;
    }

    if (document != null) {
      document.reset();
      document = null;
    }
    if (bowlers != null) {
      bowlers.close();
      bowlers = null;
    }
    if (alleys != null) {
      alleys.close();
      alleys = null;
    }
    if (patterns != null) {
      patterns.close();
      patterns = null;
    }
    if (events != null) {
      events.close();
      events = null;
    }
    location = "";

    // Reset field values.
    isXml = false;
    eventsAreGlobal = false;
    isOpen = false;
    recordCount = 0;
  }

  /**
   * Deselects the current bowler.
   */
  public void deselectBowler()
  {
    bowler = null;

    // Close the open data files for the bowler.
    if (!eventsAreGlobal && events != null) {
      events.close();
    }
    if (balls != null) {
      balls.close();
    }
    if (games != null) {
      games.close();
    }
    if (notes != null) {
      notes.close();
    }
  }

  /**
   * Selects a specific bowler.
   * The database must be open.
   * Returns whether the specified bowler was successfully selected.
   * @param bowlerIndex The bowler to select (zero-based index).
   * @return Whether the bowler was successfully selected.
   */
  public boolean selectBowler(int bowlerIndex)
  {
    errorText = "";

    // Deselect the current bowler.
    deselectBowler();

    // The database needs to be open.
    if (bowlers == null) {
      errorText = "The Frames database is not open";
    }
    // Make sure the index passed in is valid.
    else if (bowlerIndex < 0 || bowlerIndex >= bowlers.recordCount) {
      errorText = "The specified bowler index ("
          + Integer.valueOf(bowlerIndex) + ") is not valid";
    } else {
      // Load the bowler.
      bowler = (Bowler)bowlers.getRecord(bowlerIndex);
      if (bowler == null) {
        errorText = "An error occurred while loading bowler record # "
            + Integer.valueOf(bowlerIndex);
      } else {
        if (isXml) {
          // In an XML document the balls and games nodes are always children
          // of a bowler's node, so they are never global.
          TXmlElement child;
          child = bowler.element.child();

          // The balls and games records may still hold the previous bowler's
          // data, so close them before opening them for the current bowler.
          balls.close();
          games.close();
          // A bowler without a balls or games element leaves that record closed and is still
          // selected.
          while (child != null) {
            if (child.name().equals("balls")) {
              balls.open(child, bowler.recordID);
            } else if (child.name().equals("games")) {
              games.open(child, bowler.recordID);
            }
            child = child.sibling();
          }
          return true;
        }

        // Load the games record first; if it can't be opened, the bowler is
        // still considered selected.
        if (games.open(location, bowler.recordID) == BaseFile.OPENED) {
          // Per-bowler events are opened only when events are not global.
          if (eventsAreGlobal || events.open(location, bowler.recordID) == BaseFile.OPENED) {
            if (balls.open(location, bowler.recordID) == BaseFile.OPENED) {
              // BlackBerry databases have no notes data file.
              if (notes != null && notes.open(location, bowler.recordID) == BaseFile.INVALID) {
                errorText = "The \"notes\" file for bowler \""
                    + bowler.name + "\" is invalid";
              } else {
                return true;
              }
            } else {
              errorText = "The \"balls\" file for bowler \""
                  + bowler.name + "\" is missing or invalid";
            }
          } else {
            errorText = "The \"events\" file for bowler \""
                + bowler.name + "\" is missing or invalid";
          }
        } else {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Combines the events from each bowler into the global events record.
   * @return Whether the records were successfully combined.
   */
  private boolean combineEvents()
  {
    boolean successful = true;

    // Load the first bowler.
    bowler = (Bowler)bowlers.getRecord(0);

    // Get the combined list of events.
    if (events.open(location, bowler.recordID) == BaseFile.OPENED) {
      // Add duplicate records for each event.
      for (int i = 0; i < events.recordCount; i++) {
        BaseRecord event = events.getRecord(i);
        // Keeps each event's original ID paired with the owning bowler's record ID, so the first
        // bowler's events are recorded the same way the merged ones are.
        event.addOldRecordID(events.ownerRecordID, event.recordID);
      }

      // Get each bowler's list of events and merge with the combined list.
      BaseFile bowlerEvents;
      // Per-bowler events come from either Palm or Pocket PC files.
      if (events instanceof PalmFile) {
        bowlerEvents = new PalmFile(BaseFile.EVENT_TYPE);
      } else {
        bowlerEvents = new PocketPCFile(BaseFile.EVENT_TYPE);
      }

      for (int i = 1; i < bowlers.recordCount && successful; i++) {
        // Get the next bowler.
        bowler = (Bowler)bowlers.getRecord(i);
        // Get the bowler's list of events.
        if (bowlerEvents.open(location, bowler.recordID) != BaseFile.OPENED) {
          // Couldn't open the next bowler's events.
          successful = false;
        } else {
          // Merge the duplicate events.
          events.mergeRecords(bowlerEvents);
          // Close the current bowler's events.
          bowlerEvents.close();
        }
      }
    } else {
      successful = false;
    }

    return successful;
  }

  /**
   * Exports the Frames database to an XML document.
   * The frames database should be open.
   * Returns the XML document's path, or <code>null</code> on failure.
   * @param folder The location of the folder to store the XML document.
   * @return The XML document's path.
   */
  public String exportToXml(String folder)
  {
    String xmlDocument = null;

    boolean combined = true;
    // Only an open Palm, Pocket PC or BlackBerry database is exported; an XML database, or a
    // closed one, returns null. The document built here is local, so the field holding a loaded
    // XML document is not touched.
    try {
      // The database needs to be open, and it must not be XML.
      if (isOpen && !isXml) {
        // Create the XML document.
        TXmlDocument document = new TXmlDocument();
        // Add the root element.
        TXmlElement root = document.addRoot("frames");
        // Add the export timestamp.
        Timestamp timestamp = new Timestamp();
        root.addAttribute("timestamp", timestamp.dateTime());

        // Add the alleys, patterns, and events to the document.
        alleys.exportToXml(root);
        patterns.exportToXml(root);
        // Combine the events if they're not global.
        if (eventsAreGlobal || combineEvents()) {
          events.exportToXml(root);

          // Add the bowlers element to the root.
          TXmlElement bownode = root.addChild("bowlers");
          // Stops at the first bowler whose balls or games cannot be opened, and then the document
          // is never stored.
          for (int i = 0; combined && i < bowlers.recordCount; i++) {
            // Add the bowler to the list of bowlers.
            TXmlElement bowlernode = bownode.addChild("bowler");
            bowler = (Bowler)bowlers.getRecord(i);
            bowler.exportToXml(bowlernode);

            // Add the bowler's balls to the bowler record. The bowler's notes are opened with them,
            // since balls and games look their notes up there (BlackBerry data has no notes file).
            if (notes != null) {
              notes.open(location, bowler.recordID);
            }
            if (balls.open(location, bowler.recordID) != BaseFile.OPENED) {
              combined = false;
            } else {
              balls.exportToXml(bowlernode);

              // Add the bowler's games to the bowler record.
              if (games.open(location, bowler.recordID) != BaseFile.OPENED) {
                combined = false;
              } else {
                // Markers on the bowling board need to be translated to display
                // properly when rotated 180 degrees.
                games.translateBoards = false;

                if (eventsAreGlobal) {
                  games.exportToXml(bowlernode);
                } else {
                  // Only Pocket PC games are translated, and only for
                  // right-handed bowlers.
                  if (games instanceof PocketPCFile) {
                    games.translateBoards = !bowler.leftHanded;
                  }
                  // Add the bowler's games together with the events.
                  games.exportToXml(bowlernode, events);
                }
              }
            }
          }

          if (combined) {
            // Store the XML document.
            xmlDocument = folder + File.separatorChar + XML_DOCUMENT_NAME;
            // No path is returned if the document is not stored successfully.
            if (!document.store(xmlDocument)) {
              xmlDocument = null;
            }
          }
        }
        // Export selected bowlers and opened their files, so they are closed before returning.
        deselectBowler();
      }
    } catch (Exception exc) {
      // Any exception during export yields null rather than a partial path.
      exc.printStackTrace();
      xmlDocument = null;
    }

    return xmlDocument;
  }

  // Accessor methods.
  /**
   * Returns the number of bowlers in the Frames database.
   * @return The number of bowlers in the Frames database.
   * @see #getBowlerByIndex(int)
   */
  public int bowlerCount()
  {
    // These accessors return 0 or null while the database is closed; the index is passed through
    // unchecked.
    return isOpen ? bowlers.recordCount : 0;
  }

  /**
   * Gets a bowler in the Frames database.
   * @param index The zero-based index of the bowler in the Frames database.
   * @return The bowler in the Frames database.
   * @see #bowlerCount()
   */
  public Bowler getBowlerByIndex(int index)
  {
    return isOpen ? (Bowler)bowlers.getRecord(index) : null;
  }

  /**
   * Returns the number of bowling alleys in the Frames database.
   * @return The number of bowling alleys in the Frames database.
   * @see #getAlleyByIndex(int)
   */
  public int alleyCount()
  {
    return isOpen ? alleys.recordCount : 0;
  }

  /**
   * Gets a bowling alley in the Frames database.
   * @param index The zero-based index of the bowling alley in the Frames database.
   * @return The bowling alley in the Frames database.
   * @see #alleyCount()
   */
  public BowlingAlley getAlleyByIndex(int index)
  {
    return isOpen ? (BowlingAlley)alleys.getRecord(index) : null;
  }

  /**
   * Gets the bowling alley in the Frames database with a certain record ID.
   * @param id The record ID of the bowling alley in the Frames database.
   * @return The bowling alley in the Frames database.
   * @see #alleyCount()
   * @see #getAlleyByIndex(int)
   */
  public BowlingAlley getAlleyByID(int id)
  {
    return isOpen ? (BowlingAlley)alleys.getRecord(alleys.findRecordID(id)) : null;
  }

  /**
   * Returns the number of oil patterns in the Frames database.
   * @return The number of oil patterns in the Frames database.
   * @see #getPatternByIndex(int)
   */
  public int patternCount()
  {
    return isOpen ? patterns.recordCount : 0;
  }

  /**
   * Gets an oil pattern in the Frames database.
   * @param index The zero-based index of the oil pattern in the Frames database.
   * @return The oil pattern in the Frames database.
   * @see #patternCount()
   */
  public OilPattern getPatternByIndex(int index)
  {
    return isOpen ? (OilPattern)patterns.getRecord(index) : null;
  }

  /**
   * Gets the oil pattern in the Frames database with a certain record ID.
   * @param id The record ID of the oil pattern in the Frames database.
   * @return The oil pattern in the Frames database.
   * @see #patternCount()
   * @see #getPatternByIndex(int)
   */
  public OilPattern getPatternByID(int id)
  {
    return isOpen ? (OilPattern)patterns.getRecord(patterns.findRecordID(id)) : null;
  }

  /**
   * Returns the number of events for all bowlers.
   * If the events are per bowler instead of global, then the number of events
   * for the selected bowler is returned.
   * @return The number of events.
   * @see #getEventByIndex(int)
   */
  public int eventCount()
  {
    // With per-bowler events this counts only the selected bowler's events.
    return isOpen ? events.recordCount : 0;
  }

  /**
   * Gets an event in the Frames database.
   * If the events are per bowler instead of global, then an event for the
   * selected bowler is returned.
   * @param index The zero-based index of the event in the Frames database.
   * @return The event in the Frames database.
   * @see #eventCount()
   */
  public BowlingEvent getEventByIndex(int index)
  {
    return isOpen ? (BowlingEvent)events.getRecord(index) : null;
  }

  /**
   * Gets the event in the Frames database with a certain record ID.
   * If the events are per bowler instead of global, then the event must belong
   * to the selected bowler.
   * @param id The record ID of the event in the Frames database.
   * @return The event in the Frames database.
   * @see #eventCount()
   * @see #getEventByIndex(int)
   */
  public BowlingEvent getEventByID(int id)
  {
    return isOpen ? (BowlingEvent)events.getRecord(events.findRecordID(id)) : null;
  }

  /**
   * Returns the number of bowling balls for the selected bowler.
   * @return The number of bowling balls for the selected bowler.
   * @see #getBallByIndex(int)
   */
  public int ballCount()
  {
    return isOpen ? balls.recordCount : 0;
  }

  /**
   * Gets a bowling ball for the selected bowler.
   * @param index The zero-based index of the bowling ball for the selected bowler.
   * @return The bowling ball for the selected bowler.
   * @see #ballCount()
   */
  public BowlingBall getBallByIndex(int index)
  {
    return isOpen ? (BowlingBall)balls.getRecord(index) : null;
  }

  /**
   * Gets the bowling ball for the selected bowler with a certain record ID.
   * The bowling ball must belong to the selected bowler.
   * @param id The record ID of the bowling ball for the selected bowler.
   * @return The bowling ball for the selected bowler.
   * @see #ballCount()
   * @see #getBallByIndex(int)
   */
  public BowlingBall getBallByID(int id)
  {
    return isOpen ? (BowlingBall)balls.getRecord(balls.findRecordID(id)) : null;
  }

  /**
   * Returns the number of regular games for the selected bowler.
   * @return The number of regular games for the selected bowler.
   * @see #getGameByIndex(int)
   */
  public int gameCount()
  {
    return isOpen ? games.recordCount : 0;
  }

  /**
   * Gets a regular game for the selected bowler.
   * @param index The zero-based index of the regular game for the selected bowler.
   * @return The regular game for the selected bowler.
   * @see #gameCount()
   */
  public BowlingGame getGameByIndex(int index)
  {
    return isOpen ? (BowlingGame)games.getRecord(index) : null;
  }

  /**
   * Returns whether the database is a Frames data directory from
   * Frames for Palm OS.
   * @param location The location of the Frames database.
   * @return Whether the database is a Frames data directory from
   *         Frames for Palm OS.
   */
  public static boolean isPalmDirectory(String location)
  {
    boolean isPalmDir = true;

    // Only an OPENED result counts as a match; the file is closed again at once.
    PalmFile bowlers = new PalmFile(BaseFile.BOWLER_TYPE);
    if (bowlers.open(location) == BaseFile.OPENED) {
      bowlers.close();
    } else {
      isPalmDir = false;
    }

    return isPalmDir;
  }

  /**
   * Returns whether the database is a Frames data directory from
   * Frames for Pocket PC.
   * @param location The location of the Frames database.
   * @return Whether the database is a Frames data directory from
   *         Frames for Pocket PC.
   */
  public static boolean isPocketPCDirectory(String location)
  {
    boolean isPocketPCDir = true;

    PocketPCFile bowlers = new PocketPCFile(BaseFile.BOWLER_TYPE);
    if (bowlers.open(location) == BaseFile.OPENED) {
      bowlers.close();
    } else {
      isPocketPCDir = false;
    }

    return isPocketPCDir;
  }

  /**
   * Returns whether the database is a Frames data directory from
   * Frames for BlackBerry.
   * @param location The location of the Frames database.
   * @return Whether the database is a Frames data directory from
   *         Frames for BlackBerry.
   */
  public static boolean isBlackberryDirectory(String location)
  {
    boolean isBlackberryDir = true;

    BlackberryFile bowlers = new BlackberryFile(BaseFile.BOWLER_TYPE);
    if (bowlers.open(location) == BaseFile.OPENED) {
      bowlers.close();
    } else {
      isBlackberryDir = false;
    }

    return isBlackberryDir;
  }

  /**
   * Returns whether the database is a non-XML data directory.
   * @param location The location of the Frames database.
   * @return Whether the database is a non-XML data directory.
   */
  public static boolean isNonXmlDirectory(String location)
  {
    // Checked in the same order as openFramesDatabase, stopping at the first match.
    return isPalmDirectory(location) || isPocketPCDirectory(location) || isBlackberryDirectory(location);
  }

  /**
   * Returns whether the database is a valid XML document.
   * @param document The full path of the document.
   * @return Whether the database is a valid XML document.
   */
  public static boolean isXmlFile(String document)
  {
    return (new TXmlDocument()).validate(document);
  }
}
