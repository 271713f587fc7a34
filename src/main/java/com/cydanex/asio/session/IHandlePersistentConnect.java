package com.cydanex.asio.session;

import com.cydanex.asio.TCPSocket;

/**
 * Функция вызывается при удачном подключении к узлу.
 */
public interface IHandlePersistentConnect {
    /**
     * @param socket - подключённый сокет
     */
    void handle_persistent_connect(TCPSocket socket);
}
