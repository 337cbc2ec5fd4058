/*
 * Session accessors for database name, user login, system login and client number.
 */
package br.com.meldano;

public interface AppInterface {
    String getDataBase();
    int getUserLogin();
    int getSysLogin();
    int getClient();
    void setDataBase(String dataBase);
    void setUserLogin(int userLogin);
    void setSysLogin(int sysLogin);
    void setClient(int client);
}
