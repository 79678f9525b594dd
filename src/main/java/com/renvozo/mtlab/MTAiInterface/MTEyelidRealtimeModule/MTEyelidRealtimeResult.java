package com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTEyelidRealtimeResult {
}
