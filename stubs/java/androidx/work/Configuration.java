// Stand-in for androidx.work's Configuration (Google Maven only, not reachable here): the called
// members only, keeping the JobScheduler id range that the builder is given.
package androidx.work;

public final class Configuration {
    public final int minJobSchedulerId;
    public final int maxJobSchedulerId;

    private Configuration(Builder builder) {
        minJobSchedulerId = builder.minJobSchedulerId;
        maxJobSchedulerId = builder.maxJobSchedulerId;
    }

    public static final class Builder {
        private int minJobSchedulerId;
        private int maxJobSchedulerId = Integer.MAX_VALUE;

        public Builder setJobSchedulerJobIdRange(int minJobSchedulerId, int maxJobSchedulerId) {
            this.minJobSchedulerId = minJobSchedulerId;
            this.maxJobSchedulerId = maxJobSchedulerId;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
