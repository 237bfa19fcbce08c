package analytics;

/**
 * Implementations report which peer id the statistic relates to.
 */
public interface MediaStat {
    String getPeerId();
}
