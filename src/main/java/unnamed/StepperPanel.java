/*
 * Shows a title, a decrease button, the value with its unit and an increase button in one row. The
 * value moves by one in fine mode or jumps between entries of levels in coarse mode, where
 * levelIndex tracks the current entry and pairLocked can cause some odd indices to be skipped.
 * Button steps and the switch back to coarse report the new value to the optional listener;
 * setValue does not.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class StepperPanel extends JPanel implements ActionListener 
{
	private final JLabel titleLabel;
	private final JLabel valueLabel;

	private final JButton decreaseButton;
	private final JButton increaseButton;

	private       int       value;
	
	private       boolean   coarse;
	private       int       levelIndex;

	private final int[]     levels     ;
	/**
	 * Entry i governs level index 2i+1: when it is false, coarse steps skip that index.
	 */
	private final boolean[] pairLocked ;

	private final String unit;
	public ValueListener listener;

	public StepperPanel ( String decreaseText, String increaseText, String key, String title, Color valueColor, int[] levels, int value, boolean[] locks, int alignment ) 
	{
		super();
		
		AppConfig   appConfig = AppConfig.getInstance();
		ResourceBundle messages  = appConfig.messages;

		this.value      = value;
		this.unit       = appConfig.messages.getString( title );
		this.levels 	= levels;
		this.coarse 	= true; 
		this.pairLocked = locks;

		setLayout( new FlowLayout( alignment, 0, 0) );

		this.titleLabel = new JLabel( messages.getString( key ).toUpperCase( appConfig.locale ) );
		this.titleLabel.setFont( new Font( "Segoe", Font.BOLD, 18 ) );
		add( this.titleLabel );

		this.valueLabel = new JLabel();
		// valueLabel must exist before this call, which writes its text and sets levelIndex;
		// nothing is reported to the listener.
		setValue( value );
		add( Box.createRigidArea( new Dimension( 5, 5 ) ) );

		this.decreaseButton = createButton( decreaseText );
		add( this.decreaseButton );

		this.valueLabel.setFont( new Font( "Segoe", Font.BOLD, 24 ) );
		this.valueLabel.setHorizontalAlignment( SwingConstants.CENTER );
		this.valueLabel.setPreferredSize( new Dimension( 105, this.titleLabel.getPreferredSize().height ) );
		this.valueLabel.setForeground( valueColor );
		add( this.valueLabel );

		this.increaseButton = createButton( increaseText );
		add( this.increaseButton );
	}
	private JButton createButton ( String text ) 
	{
		JButton button = new JButton( text );
		button.setFocusable( false );
		button.setFont( new Font( "Arial", Font.BOLD, 18 ) );
		button.setPreferredSize( new Dimension( 40, 30 ) );
		button.addActionListener( this );
		return button;
	}
	public final void setTitle( String key ) 
	{
		AppConfig appConfig = AppConfig.getInstance();
		this.titleLabel.setText( appConfig.messages.getString( key ).toUpperCase( appConfig.locale ) );
	}
	public final void setValueColor( Color color ) 
	{
		this.valueLabel.setForeground( color );
	}
	public final void setValue ( int number ) 
	{
		this.value = number;
		this.valueLabel.setText( number + " " + this.unit );
		
		// levelIndex becomes the first level at or above the number; for example, with levels {10,
		// 20, 30}, 15 gives index 1, while 40 matches none and leaves the index as it was.
		for ( int i = 0; i < this.levels.length; i++ ) 
		{
			if ( number <= this.levels[i] ) 
			{
				this.levelIndex = i;
				break;
			}
		}
	}
	public final void setCoarse ( boolean isCoarse ) 
	{
		// Switching from fine to coarse snaps the value to the current level and reports it; for
		// example, fine steps from 10 to 15 with levels {10, 20, 30} keep index 0, so the value
		// snaps back to 10.
		if ( !this.coarse && isCoarse ) 
		{
			this.value = this.levels[this.levelIndex];
			this.valueLabel.setText( this.value + " " + this.unit );
			
			if ( this.listener != null ) this.listener.onValueChanged( this, this.value );
		}
		this.coarse = isCoarse;
	}
	@Override
	public final void actionPerformed(ActionEvent arg0) 
	{
		// Both buttons share this listener, and the event source picks the direction.
		step( arg0.getSource() == this.increaseButton );
	}
	@Override
	public final void setEnabled (boolean state ) 
	{
		this.decreaseButton.setEnabled( state );
		// Disabling blanks the value text; enabling restores it from the current value and unit.
		this.valueLabel.setText( state ? this.value + " " + this.unit : "" );
		this.increaseButton.setEnabled( state );
		this.titleLabel.setEnabled( state );
	}
	public final void step ( boolean increase ) 
	{
		if ( increase )
		{
			if ( !this.coarse ) 
			{
				// Fine steps move by one, bounded by the first and last level, and shift
				// levelIndex when the value passes the neighboring level.
				if ( this.value < this.levels[this.levels.length - 1] ) 
				{
					this.value++;
					if ( this.levelIndex < this.levels.length - 1 && this.value > this.levels[this.levelIndex + 1] ) 	this.levelIndex++;
								
					this.valueLabel.setText( this.value + " " + this.unit );
					if ( this.listener != null ) this.listener.onValueChanged( this, this.value );
				}
			} 
			else if ( this.levelIndex < this.levels.length - 1 ) 
			{
				this.value = this.levels[++this.levelIndex];
				
				// With levels {0, 5, 10, 15, 20} and pairLocked {false, true}, stepping up from
				// index 0 lands on 1, which is skippable because entry 0 is false, so it goes on
				// to index 2 and value 10; index 3 is kept because entry 1 is true.
				for ( int i = 0; i < this.pairLocked.length; i++ ) 
				{
					if ( this.pairLocked[i] == false && this.levelIndex == ( i << 1 ) + 1 ) 
					{
						this.value = this.levels[++this.levelIndex];
						break;
					}
				}
				this.valueLabel.setText( this.value + " " + this.unit );
				if ( this.listener != null ) this.listener.onValueChanged( this, this.value );
			}
		} 
		else // decrease
		{
			if ( !this.coarse ) 
			{
				if ( this.value > this.levels[0] ) 
				{
					this.value--;
					if ( this.levelIndex > 0 && this.value < this.levels[this.levelIndex] ) this.levelIndex--;
					
					this.valueLabel.setText( this.value + " " + this.unit );
					if ( this.listener != null) this.listener.onValueChanged( this, this.value );
				}
			} 
			else if ( this.levelIndex > 0 ) 
			{
				this.value = this.levels[--this.levelIndex];
				
				for ( int i = 0; i < this.pairLocked.length; i++ ) 
				{
					if ( this.pairLocked[i] == false && this.levelIndex == ( i << 1 ) + 1 ) 
					{
						this.value = this.levels[--this.levelIndex];
						break;
					}
				}
				this.valueLabel.setText( this.value + " " + this.unit );
				if ( this.listener != null ) this.listener.onValueChanged( this, this.value );
			}
		}
	}
}
