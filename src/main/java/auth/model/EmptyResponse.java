package auth.model;

/**
 * 无数据
 *
 */

public class EmptyResponse {
}
