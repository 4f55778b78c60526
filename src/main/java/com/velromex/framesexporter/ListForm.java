/*
 * A window for filtering one bowler's games from the Database by alley, pattern, event, ball and
 * date range, showing either the matching games or their statistics in a single list, and
 * printing, exporting or copying them. setLocation opens the database and fills the filter combo
 * boxes. Each later combo change reaches itemStateChanged, which refills the bowler-specific boxes
 * and rebuilds the list through fillGameList. gameListModel is shared by the list, its renderer,
 * both Printable painters and the export: it holds BowlingGame entries while mShowingGames is true
 * and statistics strings otherwise, so every reader must match that mode.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TClipboard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * The form is its own listener for every combo box and button; itemStateChanged tells boxes apart
 * by event source and actionPerformed tells buttons apart by action command.
 */
public final class ListForm extends JFrame implements ItemListener, ActionListener
{
	/**
	 * True while several combo boxes are refilled or reset in a row; fillGameList returns at once
	 * in that state, so the selection events fired by each box don't each rebuild the list.
	 */
	private boolean clearing;
	/**
	 * Records what gameListModel holds: true for BowlingGame entries, false for the header and
	 * statistics strings; combo changes rebuild in the same mode and printing picks its painter
	 * from it.
	 */
	private boolean mShowingGames;
	
	///////////////////////////////////////////////////////////////////////////
	// control widgets
	private final DefaultListModel gameListModel = new DefaultListModel( );
	private final JComboBox bowlerList = new JComboBox( );
	private final JComboBox alleyList = new JComboBox( );
	private final JComboBox patternList = new JComboBox( );
	private final JComboBox eventList = new JComboBox( );
	private final JComboBox ballList = new JComboBox( );
	/**
	 * Both date boxes hold a Timestamp(0L) placeholder at index 0 that the filters treat as no
	 * limit, followed by the same distinct game timestamps in the same order.
	 */
	private final JComboBox startDateList = new JComboBox( );
	private final JComboBox endDateList = new JComboBox( );
	private final JList gameList = new JList( );
	private final JButton printButton = new JButton( "Print" );
	private final JButton exportButton = new JButton( "Export" );
	private final JButton statisticsButton = new JButton( "Stats" );
	private final JButton clearButton = new JButton( "Clear" );
	private final JPanel controlPanel = new JPanel( new BorderLayout( ) );
	private final JPanel listPanel = new JPanel( new GridLayout( 0, 1 ) );
	private final JPanel outerListPanel = new JPanel( new BorderLayout( ) );
	private final JPanel buttonPanel = new JPanel( );
	private final JPanel gamePanel = new JPanel( new BorderLayout( ) );
	/**
	 * Each painter is one reused component: the renderer reconfigures it for every cell just
	 * before that cell is painted.
	 */
	private final StatisticsPainter statisticsPainter = new StatisticsPainter( );
	private final GamePainter gamePainter = new GamePainter( );
	/**
	 * Set on the printer Graphics by both print methods.
	 */
	private final Font printerFont = new Font( "Dialog", Font.PLAIN, 9 );
	
	/**
	 * Re-initialized and fed every matching game on each rebuild, so it reflects the current
	 * filters in both display modes.
	 */
	private final Statistics gameStatistics = new Statistics( );
	public final Database database = new Database( );
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	class GamePainter extends JComponent implements Printable
	{
		boolean highlight;
		
		private BowlingGame game;
		private int width;
		private int height;
		private Dimension dimension;
		private static final int GAMES_PER_PAGE = 9;

		/**
		 * GamePainter draws one BowlingGame as a list cell and, as a Printable, prints the model's
		 * games nine to a page.
		 */
		public GamePainter( )
		{
			setWidth( 550 );
		}
	
		public void setGame( BowlingGame a_Game )
		{
			game = a_Game;
		}
		
		/**
		 * Clamps the width to at least 300 and keeps the height at a fifth of it; e.g. 550 gives a
		 * 550 by 110 cell, and 200 is raised to 300 by 60.
		 */
		public void setWidth( int in_width )
		{
			if ( in_width < 300 )
				in_width = 300;
			width = in_width;
			height = width / 5;
			dimension = new Dimension( width, height );
		}
		
		@Override
		public void paintComponent( Graphics graphics )
		{
			// Leaves a one-pixel border inside the cell on every side.
			game.paint( graphics, 1, 1, width - 2, height - 2, highlight );
		}

		@Override
		public Dimension getPreferredSize( )
		{
			return dimension;
		}
		
		@Override
		public Dimension getMinimumSize( )
		{
			return dimension;
		}
		
		/**
		 * Page n covers model entries n*9 to n*9+8; with 20 games, pages 0, 1 and 2 hold 9, 9 and
		 * 2 games, and page 3 would start at entry 27, so NO_SUCH_PAGE ends the job. It casts
		 * entries to BowlingGame, which holds because the print command chooses this painter only
		 * in game mode.
		 */
		@Override
		public int print( Graphics a_Graphics, PageFormat a_PageFormat, int a_PageIndex )
		{
			// The imageable width is truncated before the division; e.g. 468.5 points gives 468 /
			// 10 = 46, times 9 = 414.
			final int gameWidth = ( (int) a_PageFormat.getImageableWidth( ) / 10 ) * 9;
			final int gameHeight = (int) ( a_PageFormat.getImageableHeight( ) / GAMES_PER_PAGE );
			int gameY = (int) a_PageFormat.getImageableY( );
			final int gameX = (int) a_PageFormat.getImageableX( );

			int game = a_PageIndex * GAMES_PER_PAGE;
			if ( game >= gameListModel.getSize( ) )
				return NO_SUCH_PAGE;

			a_Graphics.setFont( printerFont );
			for ( int index = 0; ( index < GAMES_PER_PAGE ) && ( game < gameListModel.getSize( ) ); index++ )
			{
				// Reuses the game field for each printed game, so after printing the painter holds
				// the last printed game until the renderer sets another.
				this.game = (BowlingGame) gameListModel.elementAt( game++ );
				this.game.paint( a_Graphics, gameX, gameY, gameWidth, gameHeight, false );
				gameY += gameHeight;
			}

			return PAGE_EXISTS;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	class StatisticsPainter extends JComponent implements Printable
	{
		/**
		 * StatisticsPainter draws one statistics row as a striped list cell and prints the whole
		 * table; position is the row index, and odd rows get the grey background.
		 */
		public boolean highlight;
		public int position;
		
		private String what;
		private int width;
		private int height;
		private int margin;
		/**
		 * Separator positions in what, with -1 before the first column and the string length after
		 * the last; unused slots hold -1 so getColumnString returns an empty string for missing
		 * columns.
		 */
		private int[] separators = new int[ 8 ];
		private Dimension dimension;
		private final Color oddColor = new Color( 0xE8E8E8 );

		public StatisticsPainter( )
		{
			setWidth( 550 );
		}

		/**
		 * For "aSbbS7", where S is Statistics.SEPARATOR, separators becomes -1, 1, 4, 6 and then
		 * -1 in the four remaining slots, giving the columns "a", "bb" and "7".
		 */
		public void setString( String in_what )
		{
			int index = 0;
			what = in_what;
			separators[ index++ ] = -1;
			for ( int charIndex = 0; charIndex < what.length( ); charIndex++ )
			{
				if ( what.charAt( charIndex ) == Statistics.SEPARATOR )
				{
					separators[ index++ ] = charIndex;
				}
			}
			separators[ index++ ] = what.length( );
			for ( int fillIndex = index; fillIndex < separators.length; fillIndex++ )
			{
				separators[ fillIndex ] = -1;
			}
		}

		public void setWidth( int in_width )
		{
			if ( in_width < 300 )
				in_width = 300;
			width = in_width;
		}

		/**
		 * The baseline is margin pixels above the bottom of the clip area; margin and height are
		 * only set in getPreferredSize, so painting relies on the cell having been sized first.
		 */
		@Override
		public void paintComponent( Graphics graphics )
		{
			Rectangle area = graphics.getClipBounds( );
			if ( highlight )
				graphics.setColor( SystemColor.textHighlight );
			else if ( position % 2 == 1 )
				graphics.setColor( oddColor );
			else
				graphics.setColor( SystemColor.text );
			graphics.fillRect( 2, 1, width - 4, height - 2 );
			if ( highlight )
				graphics.setColor( SystemColor.textHighlightText );
			else
				graphics.setColor( SystemColor.textText );
			int x, y;
			String columnString;
			
			y = area.height - margin;
			columnString = getColumnString( 0 );
			x = 5;
			graphics.drawString( columnString, x, y );

			columnString = getColumnString( 1 );
			// Column 1 is right-aligned to x 245, and column 2 starts 20 pixels after that edge.
			x = 245 - graphics.getFontMetrics( ).stringWidth( columnString );
			graphics.drawString( columnString, x, y );

			columnString = getColumnString( 2 );
			x = 265;
			graphics.drawString( columnString, x, y );
		}
		
		/**
		 * Recomputes the height on each call from the font's line height plus an 8-pixel margin,
		 * and caches the result in dimension, which getMinimumSize returns.
		 */
		@Override
		public Dimension getPreferredSize( )
		{
			Graphics graphics = getGraphics( );
			margin = 8;
			height = graphics.getFontMetrics( ).getHeight( ) + margin;
			graphics.dispose( );
			dimension = new Dimension( width, height );
			return dimension;
		}
		
		@Override
		public Dimension getMinimumSize( )
		{
			return dimension;
		}
		
		/**
		 * Prints every model row on page 0 only, starting six line heights down and five in from
		 * the imageable origin. A first pass measures the widest column 0 and column 1 text, so
		 * the second pass can align the columns. Entries are cast to String, which matches the
		 * statistics mode in which this painter is chosen.
		 */
		@Override
		public int print( Graphics a_Graphics, PageFormat a_PageFormat, int a_PageIndex )
		{
			if ( a_PageIndex > 0 )
				return NO_SUCH_PAGE;

			a_Graphics.setFont( printerFont );
			final int height = a_Graphics.getFontMetrics( ).getHeight( );
			int y = (int) a_PageFormat.getImageableY( ) + height * 6;
			int x = (int) a_PageFormat.getImageableX( ) + height * 5;
			
			final int[] columnWidths = { 0, 0, 0 };
			
			for ( int row = 0; row < gameListModel.size( ); row++ )
			{
				setString( (String) gameListModel.elementAt( row ) );
				columnWidths[ 0 ] = Math.max( columnWidths[ 0 ], a_Graphics.getFontMetrics( ).stringWidth( getColumnString( 0 ) ) );
				columnWidths[ 1 ] = Math.max( columnWidths[ 1 ], a_Graphics.getFontMetrics( ).stringWidth( getColumnString( 1 ) ) );
			}
			for ( int row = 0; row < gameListModel.size( ); row++ )
			{
				setString( (String) gameListModel.elementAt( row ) );
				int columnX = x;
				a_Graphics.drawString( getColumnString( 0 ), columnX, y );
				// Column 1 is right-aligned to an edge twice the widest label plus the widest
				// value from the left; e.g. widths 60 and 30 put that edge at x+150 and column 2
				// at x+180.
				columnX += columnWidths[ 0 ] * 2 + columnWidths[ 1 ];
				String columnString = getColumnString( 1 );
				a_Graphics.drawString( columnString, columnX - a_Graphics.getFontMetrics( ).stringWidth( columnString ), y );
				columnX += columnWidths[ 1 ];
				a_Graphics.drawString( getColumnString( 2 ), columnX, y );
				// Rows are one line height plus 8 apart, like the on-screen margin.
				y += height + 8;
			}
			return PAGE_EXISTS;
		}
		
		/**
		 * Returns the text between separators[column] and separators[column+1]; an index out of
		 * range, or one whose end slot is -1, gives an empty string.
		 */
		private String getColumnString( int column )
		{
			if ( ( column < 0 ) || ( column >= separators.length - 1 ) || ( separators[ column + 1 ] < 0 ) )
				return "";
			else
				return what.substring( separators[ column ] + 1, separators[ column + 1 ] );
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	private class GameRenderer implements ListCellRenderer
	{
		/**
		 * BowlingGame values are drawn by gamePainter and every other value is cast to String for
		 * statisticsPainter; only a cell that is both selected and focused is highlighted.
		 */
		@Override
		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
		{
			if ( value instanceof BowlingGame )
			{
				gamePainter.setGame( (BowlingGame) value );
				gamePainter.highlight = isSelected && cellHasFocus;
				return gamePainter;
			}
			else
			{
				statisticsPainter.setString( (String) value );
				statisticsPainter.highlight = isSelected && cellHasFocus;
				statisticsPainter.position = index;
				return statisticsPainter;
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	public ListForm( int a_WindowCount )
	{
		// Each new window is shifted 25 pixels down and right per window count, e.g. count 2
		// places it at 100, 100; closing only hides the frame, so its state stays intact.
		setLocation( 50 + a_WindowCount * 25, 50 + a_WindowCount * 25 );
		setSize( 900, 500 );
		setTitle( "List Form" );
		setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );

		///////////////////////////////////////////////////////////////////////////
		// define

		bowlerList.setName( "bowlerList" );
		bowlerList.addItemListener( this );
		alleyList.setName( "alleyList" );
		alleyList.addItemListener( this );
		patternList.setName( "patternList" );
		patternList.addItemListener( this );
		eventList.setName( "eventList" );
		eventList.addItemListener( this );
		ballList.setName( "ballList" );
		ballList.addItemListener( this );
		startDateList.setName( "startDateList" );
		startDateList.addItemListener( this );
		endDateList.setName( "endDateList" );
		endDateList.addItemListener( this );
		
		// Buttons are dispatched by action command, which a JButton takes from its text unless set
		// otherwise, so relabelling Stats as Games also switches which branch runs.
		exportButton.addActionListener( this );
		statisticsButton.addActionListener( this );
		clearButton.addActionListener( this );
		printButton.addActionListener( this );
		
		// Allows one contiguous range of rows to be selected.
		gameList.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
		gameList.setModel( gameListModel );
		gameList.setCellRenderer( new GameRenderer( ) );
		
		///////////////////////////////////////////////////////////////////////////
		// link (and add)
		
		listPanel.add( new JLabel( "Bowlers" ) );
		listPanel.add( bowlerList );
		listPanel.add( new JLabel( "Alleys" ) );
		listPanel.add( alleyList );
		listPanel.add( new JLabel( "Patterns" ) );
		listPanel.add( patternList );
		listPanel.add( new JLabel( "Events" ) );
		listPanel.add( eventList );
		listPanel.add( new JLabel( "Balls" ) );
		listPanel.add( ballList );
		listPanel.add( new JLabel( "Start date" ) );
		listPanel.add( startDateList );
		listPanel.add( new JLabel( "End date" ) );
		listPanel.add( endDateList );
		
		// The empty panels pad the lists on both sides.
		outerListPanel.add( new JPanel( ), BorderLayout.EAST );
		outerListPanel.add( new JPanel( ), BorderLayout.WEST );
		outerListPanel.add( listPanel, BorderLayout.CENTER );
		
		printButton.setToolTipText( "Print the displayed games or statistics" );
		// The buttons appear in the order Print, Stats, Export, Clear.
		buttonPanel.add( printButton );
		exportButton.setToolTipText( "Export the displayed games to a DIF file" );
		buttonPanel.add( statisticsButton );
		statisticsButton.setToolTipText( "Display statistics for all games matching above selections" );
		buttonPanel.add( exportButton );
		clearButton.setToolTipText( "Clear all selections (display all games)" );
		buttonPanel.add( clearButton );

		controlPanel.add( outerListPanel, BorderLayout.NORTH );
		controlPanel.add( buttonPanel, BorderLayout.SOUTH );
		controlPanel.add( new JPanel( ), BorderLayout.CENTER );
		
		gamePanel.add( new JPanel(), BorderLayout.NORTH );
		gamePanel.add( new JPanel(), BorderLayout.SOUTH );
		gamePanel.add( new JPanel(), BorderLayout.EAST );
		gamePanel.add( new JScrollPane( gameList ), BorderLayout.CENTER );

		getContentPane( ).add( controlPanel, BorderLayout.WEST );
		getContentPane( ).add( gamePanel, BorderLayout.CENTER );
	}
	
	///////////////////////////////////////////////////////////////////////////
	// pull data from external sources
	///////////////////////////////////////////////////////////////////////////
	
	public boolean setLocation( String a_Location )
	{
		// Overloads the frame's setLocation(x, y) by parameter type. It opens the database at the
		// given location and returns whether it is open; on failure it shows the error text and
		// leaves the buttons disabled and the form hidden.
		setTitle( a_Location );
		printButton.setEnabled( false );
		exportButton.setEnabled( false );
		clearButton.setEnabled( false );
		if ( !database.open( a_Location ) )
		{
			JOptionPane.showMessageDialog( this, database.errorText, "Open Error", JOptionPane.ERROR_MESSAGE );
		}
		else
		{
			// Adding the first bowler to the empty box selects it and fires itemStateChanged,
			// which selects that bowler and fills its boxes; clearing suppresses only the list
			// rebuilds, and the list is built once afterwards in game mode.
			clearing = true;
			fillBowlerList( );
				fillAlleyList( );
				fillPatternList( );
				fillEventList( );
			clearing = false;
			fillGameList( true );
			printButton.setEnabled( database.isOpen );
			exportButton.setEnabled( database.isOpen );
			clearButton.setEnabled( database.isOpen );
			setVisible( true );
		}
		return database.isOpen;
	}
	
	private void fillBowlerList( )
	{
		// The ball, date and per-bowler event entries belong to the previous bowler, so they are
		// emptied along with the bowler box.
		bowlerList.removeAllItems( );
			clearBowlerSpecificLists( );
		if ( database.isOpen )
		{
			for ( int index = 0; index < database.bowlerCount( ); index++ )
			{
				bowlerList.addItem( database.getBowlerByIndex( index ) );
			}
		}
	}
	
	private void fillAlleyList( )
	{
		alleyList.removeAllItems( );
		if ( database.isOpen )
		{
			// Index 0 is a placeholder string that getSelectedRecordID reads as no filter; the
			// pattern and event boxes follow the same rule.
			alleyList.addItem( "<all alleys>" );
			for ( int index = 0; index < database.alleyCount( ); index++ )
			{
				alleyList.addItem( database.getAlleyByIndex( index ) );
			}
		}
	}
	
	private void fillPatternList( )
	{
		patternList.removeAllItems( );
		if ( database.isOpen )
		{
			patternList.addItem( "<all patterns>" );
			for ( int index = 0; index < database.patternCount( ); index++ )
			{
				patternList.addItem( database.getPatternByIndex( index ) );
			}
		}
	}
	
	private void fillEventList( )
	{
		// Handles only events shared by all bowlers; per-bowler events are filled in
		// fillBowlerSpecificLists, so exactly one of the two fills the event box.
		if ( database.eventsAreGlobal )
		{
			eventList.removeAllItems( );
			if ( database.isOpen )
			{
				eventList.addItem( "<all events>" );
				for ( int index = 0; index < database.eventCount( ); index++ )
				{
					eventList.addItem( database.getEventByIndex( index ) );
				}
			}
		}
	}
	
	private void clearBowlerSpecificLists( )
	{
		if ( !database.eventsAreGlobal )
			eventList.removeAllItems( );
		ballList.removeAllItems( );
		startDateList.removeAllItems( );
		endDateList.removeAllItems( );
	}

	/**
	 * Rebuilds the ball, date and per-bowler event boxes for the bowler the database has selected,
	 * putting a placeholder at index 0 of each so that index 0 means no filter.
	 */
	private void fillBowlerSpecificLists( )
	{
		clearBowlerSpecificLists( );
		if ( database.isOpen )
		{
			if ( !database.eventsAreGlobal )
				eventList.addItem( "<all events>" );
			ballList.addItem( "<all balls>" );
			// The filters skip index 0 of both date boxes, so this placeholder value is never
			// compared against a game's timestamp.
			startDateList.addItem( new Timestamp( 0L ) );
			endDateList.addItem( new Timestamp( 0L ) );
			if ( database.bowler != null )
			{
				String lastDate = "";
				
				if ( !database.eventsAreGlobal )
				{
					for ( int index = 0; index < database.eventCount( ); index++ )
					{
						eventList.addItem( database.getEventByIndex( index ) );
					}
				}
				
				for ( int index = 0; index < database.ballCount( ); index++ )
				{
					ballList.addItem( database.getBallByIndex( index ) );
				}

				// Adds a date only when its text differs from the previous game's; e.g. games
				// stamped A, A, B, A add A, B, A.
				for ( int index = 0; index < database.gameCount( ); index++ )
				{
					BowlingGame game = database.getGameByIndex( index );
					if ( !lastDate.equals( game.timestamp.toString( ) ) )
					{
						startDateList.addItem( game.timestamp );
						endDateList.addItem( game.timestamp );
						lastDate = game.timestamp.toString( );
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////

	private void fillGameList( boolean a_DisplayGames )
	{
		// Rebuilds the model from each game of the selected bowler that passes the filters, first
		// filling in alley, event, pattern and ball names from their IDs. In statistics mode the
		// model instead gets the header and one string per statistics row. With no database or no
		// bowler, no games are processed.
		if ( !clearing )
		{
			mShowingGames = a_DisplayGames;
			gameStatistics.initialize( );
			gameListModel.clear( );
			if ( database.isOpen && database.bowler != null )
			{
				for ( int index = 0; index < database.gameCount( ); index++ )
				{
					BowlingGame game = database.getGameByIndex( index );
					if ( gameMatchesSelections( game ) )
					{
						BowlingAlley alley = database.getAlleyByID( game.alleyID );
						if ( alley != null )
							game.alleyName = alley.name;
						BowlingEvent event = database.getEventByID( game.eventID );
						if ( event != null )
							game.eventName = event.name;
						OilPattern pattern = database.getPatternByID( game.patternID );
						if ( pattern != null )
							game.patternName = pattern.name;
						// Frames are read at indices 1 through 12.
						for ( int frameIndex = 1; frameIndex < 13; frameIndex++ )
						{
							BowlingBall ball = database.getBallByID( game.frames[ frameIndex ].ballID );
							if ( ball != null )
								game.frames[ frameIndex ].ballName = ball.name;
						}
						if ( mShowingGames )
							gameListModel.addElement( game );
						// Statistics are gathered in both modes, so they always match the games
						// being displayed.
						gameStatistics.processGame( game );
					}
				}
			}
			// finish runs before strings, so the rows include every processed game.
			gameStatistics.finish( );
			if ( !mShowingGames )
			{
				String[] strings = gameStatistics.strings( );
				gameListModel.addElement( Statistics.header( ) );
				for ( int index = 0; index < strings.length; index++ )
				{
					gameListModel.addElement( strings[ index ] );
				}
			}
		}
	}
	
	/**
	 * Index 0 is every filter box's placeholder and an empty box reports -1, so both give 0,
	 * meaning no filter; other entries are cast to BaseRecord for their recordID.
	 */
	private long getSelectedRecordID( JComboBox comboBox )
	{
		if ( comboBox.getSelectedIndex( ) > 0 )
			return ( (BaseRecord) comboBox.getSelectedItem( ) ).recordID;
		else
			return 0;
	}
	
	/**
	 * A game passes only if it matches every active filter: equal alley, pattern and event IDs,
	 * the ball used in at least one of frames 1 to 12, and a timestamp not before the start and
	 * not after the end, so both date bounds are inclusive.
	 */
	private boolean gameMatchesSelections( BowlingGame game )
	{
		long alleyID = getSelectedRecordID( alleyList );
		long patternID = getSelectedRecordID( patternList );
		long eventID = getSelectedRecordID( eventList );
		long ballID = getSelectedRecordID( ballList );
		
		if ( alleyID != 0 && game.alleyID != alleyID )
			return false;
		if ( patternID != 0 && game.patternID != patternID )
			return false;
		if ( eventID != 0 && game.eventID != eventID )
			return false;
		if ( ballID != 0 )
		{
			boolean foundBall = false;
			// E.g. with ball 7 selected, a game that used ball 7 only in frame 10 still passes.
			for ( int frameIndex = 1; frameIndex < 13; frameIndex++ )
			{
				if ( game.frames[ frameIndex ].ballID == ballID )
				{
					foundBall = true;
					break;
				}
			}
			if ( !foundBall )
				return false;
		}
		if ( startDateList.getSelectedIndex() > 0 )
		{
			Timestamp startDate = (Timestamp) startDateList.getSelectedItem();
			if ( game.timestamp.before( startDate ) )
				return false;
		}
		if ( endDateList.getSelectedIndex() > 0 )
		{
			Timestamp endDate = (Timestamp) endDateList.getSelectedItem();
			if ( game.timestamp.after( endDate ) )
				return false;
		}
		return true;
	}
	
	/**
	 * Switches the list back to the games and the Stats button back to its statistics command.
	 */
	private void showGames( )
	{
		fillGameList( true );
		statisticsButton.setText( "Stats" );
		statisticsButton.setToolTipText( "Display statistics for all games matching above selections" );
	}
	
	private void exportGameData( )
	{
		JFileChooser fileChooser = new JFileChooser( );
		
		// The export casts every model entry to BowlingGame, so statistics mode is left first.
		if ( !mShowingGames )
		{
			showGames( );
		}
		fileChooser.setSelectedFile( new File( "FramesData.dif" ) );
		if ( fileChooser.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION )
		{
			try
			{
				String filePath = fileChooser.getSelectedFile( ).getAbsolutePath( );
				FileOutputStream outputFile = new FileOutputStream( filePath );
				// The tuple count is the number of games plus one for the header row, e.g. 11 for
				// 10 games.
				String exportString = DIF.tableHeader( "Bowling Games" ) + DIF.vectorHeader( BowlingGame.vectorCount( ) )
						+ DIF.tupleHeader( gameListModel.getSize( ) + 1 ) + DIF.dataHeader( )
						+ DIF.BOT( ) + BowlingGame.exportHeaders( );
				for ( int index = 0; index < gameListModel.getSize( ); index++ )
				{
					BowlingGame game = (BowlingGame) gameListModel.elementAt( index );
					exportString += DIF.BOT( ) + game.exportData( );
				}
				exportString += DIF.EOD( );
				// ISO-8859-1 gives one byte per character, and getBytes replaces characters
				// outside that set.
				outputFile.write( exportString.getBytes( "ISO-8859-1" ) );
				outputFile.close( );
				JOptionPane.showMessageDialog( this, "Game data exported to " + filePath, "Export Complete", JOptionPane.INFORMATION_MESSAGE );
			}
			catch ( Exception exception )
			{
				JOptionPane.showMessageDialog( this, exception.toString( ), "Export Error", JOptionPane.ERROR_MESSAGE );
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// handle combo box changes
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void itemStateChanged( ItemEvent event )
	{
		// A JComboBox fires this once for the item deselected and once for the one selected, so
		// one change can rebuild the list twice. Bowler changes reload that bowler's boxes, date
		// changes keep the start no later than the end, and any other box just rebuilds in the
		// current mode.
		ItemSelectable source = event.getItemSelectable ( );
		if ( source == bowlerList )
		{
			if ( database.selectBowler( bowlerList.getSelectedIndex( ) ) )
			{
				// Export is enabled only for bowlers with more than six games, the same test
				// actionPerformed applies.
				exportButton.setEnabled( database.gameCount( ) > 6 );
				fillBowlerSpecificLists( );
				fillGameList( mShowingGames );
			}
		}
		else if ( source == startDateList )
		{
			Timestamp startDate = (Timestamp) startDateList.getSelectedItem();
			Timestamp endDate = (Timestamp) endDateList.getSelectedItem();
			// The end's placeholder at index 0 means no limit, so it is never moved from there.
			if ( ( startDate != null ) && ( endDateList.getSelectedIndex() > 0 ) )
			{
				// Copying the start's index to the end box works because both boxes hold the same
				// dates in the same order.
				if ( startDate.after( endDate ) )
					endDateList.setSelectedIndex( startDateList.getSelectedIndex() );
			}
			fillGameList( mShowingGames );
		}
		else if ( source == endDateList )
		{
			Timestamp startDate = (Timestamp) startDateList.getSelectedItem();
			Timestamp endDate = (Timestamp) endDateList.getSelectedItem();
			// With the end box at its placeholder, a start date later than Timestamp(0L) also
			// moves the start box to index 0, clearing both limits.
			if ( ( startDate != null ) && ( endDate != null ) )
			{
				if ( startDate.after( endDate ) )
					startDateList.setSelectedIndex( endDateList.getSelectedIndex() );
			}
			fillGameList( mShowingGames );
		}
		else
		{
			fillGameList( mShowingGames );
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// handle buttons
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed( ActionEvent event )
	{
		// Dispatches on the lower-cased action command. Any exception is shown in a dialog, and
		// its stack trace is copied to the clipboard.
		try
		{
			String command = event.getActionCommand( ).toLowerCase( );
			if ( command.equals( "export" ) )
			{
				if ( ( database.bowler != null ) && ( database.gameCount( ) > 6 ) )
					exportGameData( );
			}
			else if ( command.equals( "clear" ) )
			{
				// clearing suppresses the rebuilds the six index resets would trigger, leaving one
				// rebuild afterwards in the current mode.
				clearing = true;
				alleyList.setSelectedIndex( 0 );
				patternList.setSelectedIndex( 0 );
				eventList.setSelectedIndex( 0 );
				ballList.setSelectedIndex( 0 );
				startDateList.setSelectedIndex( 0 );
				endDateList.setSelectedIndex( 0 );
				clearing = false;
				fillGameList( mShowingGames );
			}
			else if ( command.equals( "stats" ) )
			{
				// Statistics mode fills the model with statistics rows, copies the statistics text
				// to the clipboard and relabels the button so that its next press runs the games
				// branch.
				fillGameList( false );
				TClipboard.setContents( gameStatistics.toString( ) );
				statisticsButton.setText( "Games" );
				statisticsButton.setToolTipText( "Display all games matching above selections" );
			}
			else if ( command.equals( "games" ) )
			{
				showGames( );
			}
			else if ( command.equals( "print" ) )
			{
				PrinterJob printerJob = PrinterJob.getPrinterJob( );
				// The painter must match the model's content because each print method casts
				// entries to its own type.
				if ( mShowingGames )
					printerJob.setPrintable( gamePainter );
				else
					printerJob.setPrintable( statisticsPainter );
				if ( printerJob.printDialog( ) )
				{
					printerJob.print( );
					JOptionPane.showMessageDialog( null, "The data has been sent to the printer.", "Print", JOptionPane.INFORMATION_MESSAGE );
				}
			}
		}
		catch ( Exception e )
		{
			StackTraceElement[ ] trace = e.getStackTrace( );
			String traceText = e.toString( ) + '\n';
			for ( int index = 0; index < trace.length; index++ )
			{
				traceText += trace[ index ].toString( ) + '\n';
			}
			TClipboard.setContents( traceText );
			JOptionPane.showMessageDialog( null, e.toString( ), "Program Exception", JOptionPane.ERROR_MESSAGE );
		}
	}
}
