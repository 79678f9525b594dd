package app.eva.channel;

public interface EvaInfo {
    /**
     * 获取构建号
     *
     * @return 构建号
     */
    String getBuildNumber();

    /**
     * 获取项目名称
     *
     * @return 项目的名称
     */
    @Deprecated
    String getProjectName();
}
