package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * 到指定时间执行一次
 */
public class SimpleTrigger extends Trigger {
    public SimpleTrigger(String name, Date date, Job job) {
        super(name, date, job);
    }
}
