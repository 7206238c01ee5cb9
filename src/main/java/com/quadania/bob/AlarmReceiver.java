package com.quadania.bob;

public class AlarmReceiver {

    public static void Register(int id, String name, String title, String content, int time, boolean repeat) {
    }

    public static void Unregister(int id) {
    }

    static class BleachNotification {
        public int Id;
        public String Name;
        public String Title;
        public String Content;
        public long TriggerMillis;
        public boolean Repeat;

        public BleachNotification(int Id, String Name, String Title, String Content, long TriggerMillis, boolean Repeat) {
            this.Id = Id;
            this.Name = Name;
            this.Title = Title;
            this.Content = Content;
            // For repeating notifications the trigger time is moved forward in whole days until it
            // is not in the past. One-shot notifications keep the given time even if it has
            // already passed.
            TriggerMillis = Repeat ? advanceToFuture(TriggerMillis) : TriggerMillis;
            this.TriggerMillis = TriggerMillis;
            this.Repeat = Repeat;
        }

        // 按天推进，直到触发时间不早于当前时间
        private long advanceToFuture(long SourceMillis) {
            long currentTimeMillis = System.currentTimeMillis();
            // Each step adds 86,400,000 ms, one day. A time three days and one hour old lands 23
            // hours ahead, at the same clock time.
            while (SourceMillis < currentTimeMillis) {
                SourceMillis += 86400000;
            }
            return SourceMillis;
        }
    }
}
