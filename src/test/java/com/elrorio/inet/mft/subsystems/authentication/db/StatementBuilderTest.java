package com.elrorio.inet.mft.subsystems.authentication.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The database sign-in builds its SQL with parameters: each placeholder becomes "?" bound to its value. */
public class StatementBuilderTest {

    private final List<String> calls = new ArrayList<String>();

    private <T> T recorder(Class<T> type, final Object result) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    calls.add(method.getName() + (args != null ? java.util.Arrays.asList(args) : "[]"));
                    return result;
                }
            }));
    }

    @Test
    public void placeholdersBecomeBoundParameters() throws Exception {
        PreparedStatement statement = recorder(PreparedStatement.class, null);
        Connection connection = recorder(Connection.class, statement);
        StatementBuilder builder = new StatementBuilder(new StatementBuilder$Entry[] {
            new StatementBuilder$StringEntry("%user%", "bob' or '1'='1"),
            new StatementBuilder$StringEntry("%pass%", "secret")});

        builder.createPreparedStatement("select 1 from u where login=%user% and pw=%pass% or alias=%user%", connection);

        assertEquals("prepareStatement[select 1 from u where login=? and pw=? or alias=?]", calls.get(0));
        assertEquals(3, calls.size() - 1);
        assertTrue(calls.contains("setString[1, bob' or '1'='1]"));
        assertTrue(calls.contains("setString[3, bob' or '1'='1]"));
        assertTrue(calls.contains("setString[2, secret]"));
    }
}
