package com.melsanor.jvueserver;

import java.rmi.Naming;

public class RMIServerProxy extends ServerProxy
{
  /** 
   * Constructor for this RMIServerProxy
   * 
   * @param jvueServer The current JVueServer that we are serving data to 
   * 
   * @exception InstantiationException  If the RMI proxy cannot be created
   */ 
  public RMIServerProxy(JVueServer jvueServer) throws InstantiationException
  {
    super(jvueServer);

    String hostName = jvueServer.getSettings().getHostName();
    int    port     = jvueServer.getSettings().getRMIPort();
    String addr     = hostName + ":" + port;

    try
    {
      m_RMIInvoker = new RMIInvoker(this);
      // rebind replaces any object already bound under this name in the registry at host:port, so
      // a second bind under the same name does not fail.
      Naming.rebind("//" + addr + "/RMIInvoker", m_RMIInvoker);
    }
    catch (Exception e)
    {
      getLogger().error("Unable to setup RMIServerProxy.", e);
      // Any setup failure is logged with its cause and then reported as InstantiationException,
      // which carries only the message.
      throw new InstantiationException("new RMIServerProxy failed.");
    }      
  }
  
  /**
   * This is the RMI invoker listening to the defined RMI port
   */
  private RMIInvoker m_RMIInvoker = null;
}
