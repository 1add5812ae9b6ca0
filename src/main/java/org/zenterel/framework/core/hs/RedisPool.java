package org.zenterel.framework.core.hs;

import org.zenterel.framework.core.JConfig;

import redis.clients.jedis.JedisPool;

/**
 * The pool of connections to the Redis server of the settings REDIS.host and REDIS.port;
 * jedispool is null when REDIS.host is not set.
 */
public class RedisPool
{
    private static RedisPool instance;
    public JedisPool jedispool;

    public static synchronized RedisPool getInstance()
    {
        if( instance == null )
        {
            instance = new RedisPool();
            JConfig conf = JConfig.getInstance();
            if( !"".equals(conf.getString("REDIS.host")) )
            {
                int port = (int)conf.getLong("REDIS.port");
                instance.jedispool = new JedisPool(conf.getString("REDIS.host"), port > 0 ? port : 6379);
            }
        }
        return instance;
    }
}
