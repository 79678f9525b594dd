// Stand-in for the log hook of the maker's Cronet build (the published Cronet has no such type):
// the type CronetHolder.LogBuffer implements.
package org.chromium.net.impl;

public interface LogMessageHandler {
}
