package app.eva.channel;

/**
 * The channel info.
 */
public abstract class BaseChannelInfo implements ChannelProvider {
}
