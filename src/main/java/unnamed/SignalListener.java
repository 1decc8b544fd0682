package unnamed;

/**
 * Callback handler for signal control events.
 */
public interface SignalListener
{
   /**
    * Respond to the selection of one of the channel selection buttons.
    *
    * @param channel  the external channel code value.
    */
   void channelChanged(int channel);


   /**
    * Respond to the selection of one of the signal type selection buttons.
    *
    * @param type  the external signal type code value.
    */
   void signalChanged(int type);
}
